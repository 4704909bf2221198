/*
 * MAIN is the shared MainThreadHandler built with isMainThread true.
 */
package unnamed;

public final class MainThreadScheduler extends MainThreadHandler {
    public MainThreadScheduler(boolean isMainThread) {
        super(isMainThread);
    }

    public static final MainThreadScheduler MAIN = new MainThreadScheduler(true);
}
