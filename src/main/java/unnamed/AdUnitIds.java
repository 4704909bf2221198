package unnamed;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.GlobalScope;

/**
 * The process-wide coroutine scope that app start and the services launch their jobs into; jobs
 * launched here are bound to no screen and run until done.
 */
public final class AdUnitIds {
    public static final CoroutineScope globalScope = GlobalScope.INSTANCE;

    private AdUnitIds() {
    }
}
