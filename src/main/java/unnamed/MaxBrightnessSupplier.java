/*
 * Returns the maximum brightness setting, leaving values of 255 or less untouched. Above 255, the
 * value becomes 255 on non-MIUI devices and on MIUI before Android 9. MIUI on Android 13 or newer
 * reports 128, and MIUI on Android 9 to 12 keeps the raw value. For example, 4095 stays 4095 on
 * MIUI Android 11 but becomes 255 elsewhere.
 */
package unnamed;

public final class MaxBrightnessSupplier extends Lambda implements Supplier {
    public static final MaxBrightnessSupplier INSTANCE = new MaxBrightnessSupplier(0);

    public MaxBrightnessSupplier(int i) {
        super(i);
    }

    @Override
    public final Object getValue() {
        BaseApp.getInstance();
        int maxBrightnessSetting = BrightnessHelper.getMaxBrightnessSetting();
        if (maxBrightnessSetting > 255) {
            if (DeviceInfoUtils.isMiui()) {
                if (DeviceInfoUtils.isAndroid13OrNewer()) {
                    maxBrightnessSetting = 128;
                } else if (!DeviceInfoUtils.isAndroid9OrNewer()) {
                    maxBrightnessSetting = 255;
                }
            } else {
                maxBrightnessSetting = 255;
            }
        }
        return Integer.valueOf(maxBrightnessSetting);
    }
}
