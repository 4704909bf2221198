/*
 * Returns the minimum brightness: 1 on Android 12 or newer, otherwise the result of a reflective
 * call to BrightnessHelper.minBrightnessMethod. It uses 10 when that method is absent, returns
 * null or throws.
 */
package unnamed;

import android.os.PowerManager;

public final class MinBrightnessSupplier extends Lambda implements Supplier {
    public static final MinBrightnessSupplier INSTANCE = new MinBrightnessSupplier(0);

    public MinBrightnessSupplier(int i) {
        super(i);
    }

    @Override
    public final Object getValue() {
        int i;
        BaseApp app = BaseApp.getInstance();
        // Returns before initReflection, so on these versions no reflection is set up by this
        // call.
        if (DeviceInfoUtils.isAndroid12OrNewer()) {
            return 1;
        }
        BrightnessHelper.initReflection();
        if (BrightnessHelper.minBrightnessMethod != null) {
            PowerManager manager = BrightnessHelper.getPowerManager(app);
            try {
                Object invoke = BrightnessHelper.minBrightnessMethod.invoke(manager);
                if (invoke != null) {
                    i = ((Integer) invoke).intValue();
                } else {
                    i = 10;
                }
            } catch (Exception unused) {
                i = 10;
            }
        } else {
            i = 10;
        }
        return Integer.valueOf(i);
    }
}
