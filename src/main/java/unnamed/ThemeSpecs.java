/*
 * Static holder that exposes a global coroutine scope and five coroutine contexts under other
 * names. The references are copied when this class initializes, so later reassignment of the
 * source fields would not show here.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class ThemeSpecs {
    public static final CoroutineScope defaultSpec = AdUnitIds.globalScope;
    public static final CoroutineContext primarySpec = CoroutineContexts.mainContext;
    public static final CoroutineContext secondarySpec = CoroutineContexts.mainNowContext;
    public static final CoroutineContext tertiarySpec = CoroutineContexts.defaultContext;
    public static final CoroutineContext quaternarySpec = CoroutineContexts.ioContext;
    public static final CoroutineContext quinarySpec = CoroutineContexts.unconfinedContext;
}
