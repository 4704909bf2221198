/*
 * Resolves the application through AppContextProvider, deferred until first access.
 */
package unnamed;

public final class AppScopes {

    /**
     * Lazily resolved application instance.
     */
    public static final SynchronizedLazy appScope = new SynchronizedLazy<>(AppContextProvider.INSTANCE::invoke);

}
