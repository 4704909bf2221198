/*
 * Computes the minimum brightness once for BrightnessUtils.minLazy from the app's constraint
 * numbered 0, which MaxBrightnessFactory also reads.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class MinBrightnessFactory extends Lambda implements Function0 {
    public static final MinBrightnessFactory INSTANCE = new MinBrightnessFactory(0);

    public MinBrightnessFactory(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        return Float.valueOf(BrightnessHelper.getBrightnessConstraint(BrightnessUtils.getApp(), 0));
    }
}
