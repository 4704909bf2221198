package unnamed;

import androidx.annotation.MainThread;

/**
 * One shared handler bound to the main thread's looper, created at class load.
 */
public final class MainHandlerHolder {
    public static final MainHandlerWrapper mainHandler = new MainHandlerWrapper(
            MainThread.INSTANCE.getLooper());
}
