/*
 * Supplier that looks up Vibrator's hidden no-argument getDefaultRingVibrationIntensity by
 * reflection, only on Android 10 through 12L. VibratorReflection wraps it in a SynchronizedLazy,
 * and the result is the accessible Method or null.
 */
package unnamed;

import android.os.Vibrator;

import java.lang.reflect.Method;

public final class RingIntensityLoader extends LambdaBase implements Supplier
{
    public static final RingIntensityLoader INSTANCE;
    
    @Override
    public final Object getValue() {
        Method hiddenMethod = null;
        lookup: {
            // Below Android 10 or above 12L, the method returns null directly, without a lookup or
            // a log entry.
            if (!DeviceInfoUtils.isAndroid10OrNewer() || !DeviceInfoUtils.isAtMostAndroid12L()) {
                break lookup;
            }
            final SynchronizedLazy lazy = VibratorReflection.notificationIntensity;
            try {
                hiddenMethod = ReflectUtil.getHiddenMethod(Vibrator.class, "getDefaultRingVibrationIntensity", new Class[0]);
                hiddenMethod.setAccessible(true);
                return hiddenMethod;
            }
            catch (Exception ex) {
                // A failed lookup is logged once per call, and then null is returned.
                RunLogHelper.logEvent(BaseApp.getInstance(), "Vibrator.getDefaultRingVibrationIntensity() function not found!");
            }
        }
        hiddenMethod = null;
        return hiddenMethod;
    }
    
    static {
        INSTANCE = new RingIntensityLoader(0);
    }
    
    public RingIntensityLoader(final int arity) {
        super(arity);
    }
}
