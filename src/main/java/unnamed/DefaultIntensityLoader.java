/*
 * Supplier that looks up Vibrator's hidden getDefaultVibrationIntensity(int) by reflection on
 * Android 13 or newer. It returns that Method made accessible, or null.
 */
package unnamed;

import android.os.Vibrator;

import java.lang.reflect.Method;

public final class DefaultIntensityLoader extends LambdaBase implements Supplier
{
    public static final DefaultIntensityLoader INSTANCE;
    
    @Override
    public final Object getValue() {
        Method hiddenMethod = null;
        lookup: {
            // On older releases the lookup is skipped, and null is returned without any log entry.
            if (!DeviceInfoUtils.isAndroid13OrNewer()) {
                break lookup;
            }
            final SynchronizedLazy lazy = VibratorReflection.notificationIntensity;
            try {
                hiddenMethod = ReflectUtil.getHiddenMethod(Vibrator.class, "getDefaultVibrationIntensity", int.class);
                hiddenMethod.setAccessible(true);
                return hiddenMethod;
            }
            catch (Exception ex) {
                // If the lookup or setAccessible throws, the failure is logged as an event and the
                // code falls through to return null.
                RunLogHelper.logEvent(BaseApp.getInstance(), "Vibrator.getDefaultVibrationIntensity(int) function not found!");
            }
        }
        hiddenMethod = null;
        return hiddenMethod;
    }
    
    static {
        INSTANCE = new DefaultIntensityLoader(0);
    }
    
    public DefaultIntensityLoader(final int arity) {
        super(arity);
    }
}
