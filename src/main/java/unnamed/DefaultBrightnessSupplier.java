/*
 * Returns the integer from a reflective call to BrightnessHelper.maxBrightnessMethod on the
 * PowerManager. It falls back to 255 when the method is absent, returns null or throws.
 */
package unnamed;

import android.os.PowerManager;

import java.lang.reflect.Method;

public final class DefaultBrightnessSupplier extends Lambda implements Supplier {
    public static final DefaultBrightnessSupplier INSTANCE = new DefaultBrightnessSupplier(0);

    public DefaultBrightnessSupplier(int i) {
        super(i);
    }

    @Override
    public final Object getValue() {
        BaseApp app = BaseApp.getInstance();
        BrightnessHelper.initReflection();
        Method method = BrightnessHelper.maxBrightnessMethod;
        // Fallback kept unless the reflective call yields a non-null value.
        int i = 255;
        if (method != null) {
            PowerManager manager = BrightnessHelper.getPowerManager(app);
            try {
                Object invoke = BrightnessHelper.maxBrightnessMethod.invoke(manager);
                if (invoke != null) {
                    i = ((Integer) invoke).intValue();
                }
            } catch (Exception unused) {
            }
        }
        return Integer.valueOf(i);
    }
}
