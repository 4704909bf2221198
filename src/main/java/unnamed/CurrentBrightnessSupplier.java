/*
 * Reads a brightness value by reflectively calling BrightnessHelper.defaultBrightnessMethod on the
 * PowerManager. It returns the value on a 0–255 scale, rescaling from the device's min..max range
 * when the maximum setting is not 255. A missing method, a null result or any exception yields
 * 102.
 */
package unnamed;

import android.os.PowerManager;

import java.lang.reflect.Method;

public final class CurrentBrightnessSupplier extends Lambda implements Supplier {
    public static final CurrentBrightnessSupplier INSTANCE = new CurrentBrightnessSupplier(0);

    public CurrentBrightnessSupplier(int i) {
        super(i);
    }

    @Override
    public final Object getValue() {
        BaseApp app = BaseApp.getInstance();
        BrightnessHelper.initReflection();
        Method method = BrightnessHelper.defaultBrightnessMethod;
        if (method != null) {
            PowerManager manager = BrightnessHelper.getPowerManager(app);
            try {
                Object invoke = BrightnessHelper.defaultBrightnessMethod.invoke(manager);
                if (invoke == null) {
                    // A null result is treated like the fallback value 102 and then scaled like a
                    // real reading.
                    invoke = 102;
                }
                int intValue = ((Integer) invoke).intValue();
                int maxBrightnessSetting = BrightnessHelper.getMaxBrightnessSetting();
                // A device range already topping out at 255 needs no rescaling.
                if (maxBrightnessSetting == 255) {
                    return Integer.valueOf(intValue);
                }
                int minBrightness = BrightnessHelper.getMinBrightness();
                // Float division, then truncation: min 10, max 1023 and raw 516 give 506/1013*255
                // ≈ 127.37, returned as 127.
                return Integer.valueOf((int) ((float) (intValue - minBrightness) / (maxBrightnessSetting - minBrightness) * 255.0f));
            } catch (Exception unused) {
            }
        }
        return 102;
    }
}
