/*
 * Computes once, for BrightnessUtils.defaultLazy, the app's brightness constraint numbered 2,
 * which getSystemBrightness passes as the fallback when the setting is absent.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class DefaultBrightnessFactory extends Lambda implements Function0 {
    public static final DefaultBrightnessFactory INSTANCE = new DefaultBrightnessFactory(0);

    public DefaultBrightnessFactory(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        return Float.valueOf(BrightnessHelper.getBrightnessConstraint(BrightnessUtils.getApp(), 2));
    }
}
