package unnamed;

import com.lorsaza.gphone.base.coroutines.blCoroutineExceptionHandler;

public final class CoroutineContexts {
    /**
     * Every context below shares this one exception handler and carries a dlb with its own label.
     */
    public static final blCoroutineExceptionHandler exceptionHandler = new blCoroutineExceptionHandler();
    public static final ixw defaultContext = cwu.蘠.plus(exceptionHandler).plus(new dlb("blDefault"));
    public static final ixw ioContext = cwu.灕.plus(exceptionHandler).plus(new dlb("blIo"));
    public static final ixw mainContext;
    public static final ixw mainNowContext;
    public static final ixw unconfinedContext;

    static {
        sa mainDispatcher = ak.蘠;
        mainContext = mainDispatcher.plus(exceptionHandler).plus(new dlb("blMain"));
        // mainNowContext uses mainDispatcher.驤() in place of the plain dispatcher.
        mainNowContext = mainDispatcher.驤().plus(exceptionHandler).plus(new dlb("blMainNow"));
        unconfinedContext = cwu.ڪ.plus(exceptionHandler).plus(new dlb("blUnconfined"));
    }
}
