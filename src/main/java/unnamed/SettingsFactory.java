package unnamed;

/**
 * Each invocation creates a new handle on the app's shared MMKV store sections. It is used through
 * SynchronizedLazy.
 */
public final class SettingsFactory extends Lambda implements Supplier {
    public static final SettingsFactory INSTANCE = new SettingsFactory(0);

    public SettingsFactory(int arity) {
        super(arity);
    }

    @Override
    public final Object getValue() {
        return new RemoteConfigHolder.AnalyticsInstance();
    }
}
