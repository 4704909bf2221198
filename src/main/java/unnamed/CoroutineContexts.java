/*
 * Builds shared coroutine contexts for the default, IO, main, immediate-main and unconfined
 * dispatchers, each combined with one common exception handler and a name. They are static finals,
 * so they are created once when the class loads and reused by every caller.
 */
package unnamed;

import com.lorsaza.gphone.base.coroutines.blCoroutineExceptionHandler;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class CoroutineContexts {
    /**
     * Every context below shares this one exception handler and carries a CoroutineName with its own label.
     */
    public static final blCoroutineExceptionHandler exceptionHandler = new blCoroutineExceptionHandler();
    public static final CoroutineContext defaultContext = Dispatchers.getDefault().plus(exceptionHandler).plus(new CoroutineName("blDefault"));
    public static final CoroutineContext ioContext = Dispatchers.getIO().plus(exceptionHandler).plus(new CoroutineName("blIo"));
    public static final CoroutineContext mainContext;
    public static final CoroutineContext mainNowContext;
    public static final CoroutineContext unconfinedContext;

    static {
        // The main dispatcher is fetched once and serves both main contexts.
        MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
        mainContext = mainDispatcher.plus(exceptionHandler).plus(new CoroutineName("blMain"));
        // mainNowContext uses mainDispatcher.getImmediate() in place of the plain dispatcher.
        mainNowContext = mainDispatcher.getImmediate().plus(exceptionHandler).plus(new CoroutineName("blMainNow"));
        unconfinedContext = Dispatchers.getUnconfined().plus(exceptionHandler).plus(new CoroutineName("blUnconfined"));
    }
}
