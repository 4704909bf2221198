/*
 * Converts between a 0–100 slider percentage and a screen brightness float bounded by the device
 * minimum and maximum, which, like the default, are computed once through Kotlin lazies on first
 * use. percentToBrightness sends the percentage through a curve onto a 0–12 range and interpolates
 * between min and max. The curve is squared below the midpoint and exponential above it.
 * brightnessToPercent undoes this with a square root and a logarithm. getSystemBrightness reads
 * the current system value, and scaleValue is a general clamped range mapping.
 */
package unnamed;

import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class BrightnessUtils {
    public static final Lazy appLazy = LazyKt.lazy(AppFactory.INSTANCE);
    public static final Lazy minLazy = LazyKt.lazy(MinBrightnessFactory.INSTANCE);
    public static final Lazy maxLazy = LazyKt.lazy(MaxBrightnessFactory.INSTANCE);
    public static final Lazy defaultLazy = LazyKt.lazy(DefaultBrightnessFactory.INSTANCE);

    public static final float percentToBrightness(float percent) {
        float minBrightness = getMinBrightness();
        float maxBrightness = getMaxBrightness();
        // The percentage is quantised to 0–65535 and, after clamping, mapped back to 0–1, so 50
        // gives 32767 and a linear value just under 0.5.
        int scaledPercent = (int) (percent / 100.0f * 65535 + 0);
        float linear = DeviceUtils.inverseLerp(0.0f, 65535.0f, DeviceUtils.clamp(scaledPercent, 0.0f, 65535.0f));

        float mapped;
        if (linear <= 0.5f) {
            float normalized = linear / 0.5f;
            mapped = normalized * normalized;
        } else {
            // Both branches meet at 1.0 when linear is 0.5, and linear 1.0 gives about 12.0, so
            // 100 percent reaches the maximum brightness.
            mapped = (float) Math.exp((linear - 0.5599107f) / 0.17883277f) + 0.28466892f;
        }

        float clamped = DeviceUtils.clamp(mapped, 0.0f, 12.0f);
        float ratio = clamped / 12;
        float brightness = DeviceUtils.lerp(minBrightness, maxBrightness, ratio);
        return DeviceUtils.clamp(brightness, getMinBrightness(), getMaxBrightness());
    }

    public static final float brightnessToPercent(float brightness) {
        float minBrightness = getMinBrightness();
        float maxBrightness = getMaxBrightness();
        float ratio = DeviceUtils.inverseLerp(minBrightness, maxBrightness, DeviceUtils.clamp(brightness, minBrightness, maxBrightness));
        float scaled = ratio * 12;

        float mapped;
        // Inverse of the squared branch; at maximum brightness the ratio is 1, scaled is 12, and
        // the log branch returns about 1.0, that is 100 percent.
        if (scaled <= 1.0f) {
            mapped = (float) Math.sqrt(scaled) * 0.5f;
        } else {
            mapped = (float) Math.log(scaled - 0.28466892f) * 0.17883277f + 0.5599107f;
        }

        float percent = (float) AppUtils.roundFloat(DeviceUtils.lerp(0.0f, 65535.0f, mapped)) / 65535 * 100.0f;
        return DeviceUtils.clamp(percent, 0.0f, 100.0f);
    }

    public static float scaleValue(float value, float fromMin, float fromMax, float toMin, float toMax) {
        // Any value within 0.001 of -1 returns 0, NaN returns -1, and equal fromMin and fromMax
        // yield toMin; otherwise scaleValue(0.5, 0, 1, 10, 20) gives 15.
        if (value == -1.0f || (Float.isNaN(value) && Float.isNaN(-1.0f)) || (!Float.isNaN(value) && !Float.isNaN(-1.0f) && Math.abs(value - -1.0f) < 0.001f)) {
            return 0.0f;
        }
        if (Float.isNaN(value)) {
            return -1.0f;
        }
        float ratio = fromMin != fromMax ? (value - fromMin) / (fromMax - fromMin) : 0.0f;
        float clamped = DeviceUtils.clamp(ratio, 0.0f, 1.0f);
        return DeviceUtils.lerp(toMin, toMax, clamped);
    }

    public static CoreApp getApp() {
        return (CoreApp) appLazy.getValue();
    }

    public static float getMaxBrightness() {
        return ((Number) maxLazy.getValue()).floatValue();
    }

    public static float getMinBrightness() {
        return ((Number) minLazy.getValue()).floatValue();
    }

    public static final float getSystemBrightness() {
        try {
            return Settings.System.getFloat(getApp().getContentResolver(), "screen_brightness_float", ((Number) defaultLazy.getValue()).floatValue());
        } catch (Exception e) {
            return Float.NaN;
        }
    }
}
