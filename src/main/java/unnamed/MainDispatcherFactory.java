/*
 * Supplies the coroutine dispatcher for the Android main thread: createDispatcher wraps a Handler
 * on the main Looper in MainDispatcherImpl and does not use the list of other factories.
 */
package unnamed;

import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class MainDispatcherFactory implements DispatcherFactory {
    @Override
    public MainDispatcherBase createDispatcher(List<? extends DispatcherFactory> list) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            return new MainDispatcherImpl(HandlerFactory.createHandler(mainLooper));
        }
        // Without a main Looper no dispatcher can be built, so the call fails with
        // IllegalStateException instead of returning null.
        throw new IllegalStateException("The main looper is not available".toString());
    }

    @Override
    public int getPriority() {
        return 1073741823;
    }

    @Override
    public String getLoadingMessage() {
        return "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used";
    }
}
