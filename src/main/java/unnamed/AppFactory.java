/*
 * Supplies the application object for BrightnessUtils.appLazy: invoke fetches BaseApp's instance
 * and casts it to CoreApp, throwing ClassCastException if it is another type.
 */
package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Random;
import kotlin.jvm.functions.Function0;

public final class AppFactory extends Lambda implements Function0 {
    public static final AppFactory INSTANCE = new AppFactory(0);

    public AppFactory(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        Random random = CoreApp.random;
        return (CoreApp) BaseApp.getInstance();
    }
}
