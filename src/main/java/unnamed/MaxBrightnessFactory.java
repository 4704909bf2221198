/*
 * Computes the maximum brightness once for BrightnessUtils.maxLazy from the app's constraint
 * numbered 1.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class MaxBrightnessFactory extends Lambda implements Function0 {
    public static final MaxBrightnessFactory INSTANCE = new MaxBrightnessFactory(0);

    public MaxBrightnessFactory(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        float maxBrightness = BrightnessHelper.getBrightnessConstraint(BrightnessUtils.getApp(), 1);
        // A maximum not above the minimum is replaced by 1.0, so min 0.5 and max 0.3 give 1.0;
        // this reads the minimum first.
        if (maxBrightness <= BrightnessUtils.getMinBrightness()) {
            return Float.valueOf(1.0f);
        }
        return Float.valueOf(maxBrightness);
    }
}
