/*
 * Holds the SdkCheckSupplier result behind a synchronized lazy value, so the device check runs on
 * first access.
 */
package unnamed;

public final class SdkCheck {
    public static final SynchronizedLazy sdkCheck = new SynchronizedLazy<>(SdkCheckSupplier.INSTANCE);
}
