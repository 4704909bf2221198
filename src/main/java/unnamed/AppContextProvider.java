/*
 * Supplies the application object as a zero-argument function, and INSTANCE is the shared lambda
 * that AppScopes resolves lazily.
 */
package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Random;
import kotlin.jvm.functions.Function0;

public final class AppContextProvider extends Lambda implements Function0 {

    public static final AppContextProvider INSTANCE = new AppContextProvider(0);

    public AppContextProvider(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        // Reading this static field forces CoreApp's class initialization before the instance is
        // fetched, and the value itself is unused.
        Random random = CoreApp.random;
        return (CoreApp) BaseApp.getInstance();
    }
}
