package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Each invocation creates a new RemoteConfig. It is used through SynchronizedLazy.
 */
public final class SettingsFactory extends Lambda implements Function0 {
    public static final SettingsFactory INSTANCE = new SettingsFactory(0);

    public SettingsFactory(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        return new RemoteConfig();
    }
}
