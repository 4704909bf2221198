/*
 * Supplier that looks up Vibrator's hidden no-argument getDefaultHapticFeedbackIntensity by
 * reflection, only on Android 10 through 12L. It returns that Method made accessible, or null.
 */
package unnamed;

import android.os.Vibrator;

import java.lang.reflect.Method;

public final class HapticIntensityLoader extends LambdaBase implements Supplier
{
    public static final HapticIntensityLoader INSTANCE;
    
    @Override
    public final Object getValue() {
        Method hiddenMethod = null;
        lookup: {
            // Both bounds must hold. Below Android 10 or above 12L, null is returned with no
            // lookup and no log entry.
            if (!DeviceInfoUtils.isAndroid10OrNewer() || !DeviceInfoUtils.isAtMostAndroid12L()) {
                break lookup;
            }
            final SynchronizedLazy lazy = VibratorReflection.notificationIntensity;
            try {
                hiddenMethod = ReflectUtil.getHiddenMethod(Vibrator.class, "getDefaultHapticFeedbackIntensity", new Class[0]);
                hiddenMethod.setAccessible(true);
                return hiddenMethod;
            }
            catch (Exception ex) {
                // A missing method or a failed setAccessible call is logged, and the method then
                // returns null.
                RunLogHelper.logEvent(BaseApp.getInstance(), "Vibrator.getDefaultHapticFeedbackIntensity() function not found!");
            }
        }
        hiddenMethod = null;
        return hiddenMethod;
    }
    
    static {
        INSTANCE = new HapticIntensityLoader(0);
    }
    
    public HapticIntensityLoader(final int arity) {
        super(arity);
    }
}
