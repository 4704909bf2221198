/*
 * Holds lazily resolved reflective handles to Vibrator's hidden default-intensity getters. Each
 * handle wraps one loader singleton in a SynchronizedLazy, and invokeIntensity calls a resolved
 * handle with a -1 fallback.
 */
package unnamed;

import android.os.Vibrator;

import java.lang.reflect.Method;

public final class VibratorReflection {
    public static final SynchronizedLazy notificationIntensity;
    public static final SynchronizedLazy ringIntensity;
    public static final SynchronizedLazy defaultIntensity;

    static {
        notificationIntensity = new SynchronizedLazy<>(NotificationIntensityLoader.INSTANCE);
        ringIntensity = new SynchronizedLazy<>(RingIntensityLoader.INSTANCE);
        defaultIntensity = new SynchronizedLazy<>(DefaultIntensityLoader.INSTANCE);
    }

    /**
     * Returns -1 when method is null, as it is when a loader skipped the lookup on this release,
     * and also when invoke throws or its result can't be cast to int. usage is always passed as
     * the single argument.
     */
    public static int invokeIntensity(final Vibrator vibrator, final Method method, final int usage) {
        final int fallback = -1;
        int intValue;
        if (method == null) {
            intValue = fallback;
        }
        else {
            try {
                intValue = (int)method.invoke(vibrator, usage);
            }
            catch (Exception ex) {
                intValue = fallback;
            }
        }
        return intValue;
    }
}
