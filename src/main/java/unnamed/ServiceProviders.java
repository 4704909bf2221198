package unnamed;

/**
 * Holds the app's service provider; CoreApp installs it once when its class loads.
 */
public final class ServiceProviders {
    public static volatile AppServiceProvider provider;

    private ServiceProviders() {
    }
}
