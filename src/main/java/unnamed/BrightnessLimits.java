/*
 * Holds four brightness values (minimum, maximum, default and current), each wrapping a singleton
 * supplier in a SynchronizedLazy. The static block creates the wrappers but calls no supplier, so
 * no brightness lookup runs when the class loads.
 */
package unnamed;

public final class BrightnessLimits {
    public static final SynchronizedLazy CURRENT_BRIGHTNESS;
    public static final SynchronizedLazy DEFAULT_BRIGHTNESS;
    public static final SynchronizedLazy MAX_BRIGHTNESS;
    public static final SynchronizedLazy MIN_BRIGHTNESS;

    static {
        MinBrightnessSupplier minBrightnessSupplier = MinBrightnessSupplier.INSTANCE;
        MIN_BRIGHTNESS = new SynchronizedLazy<>(minBrightnessSupplier);
        MaxBrightnessSupplier maxBrightnessSupplier = MaxBrightnessSupplier.INSTANCE;
        MAX_BRIGHTNESS = new SynchronizedLazy<>(maxBrightnessSupplier);
        DefaultBrightnessSupplier defaultBrightnessSupplier = DefaultBrightnessSupplier.INSTANCE;
        DEFAULT_BRIGHTNESS = new SynchronizedLazy<>(defaultBrightnessSupplier);
        CurrentBrightnessSupplier currentBrightnessSupplier = CurrentBrightnessSupplier.INSTANCE;
        CURRENT_BRIGHTNESS = new SynchronizedLazy<>(currentBrightnessSupplier);
    }
}
