/*
 * Builds an asynchronous Handler for a Looper, whose messages are not held behind sync barriers.
 * From API 28 it calls Handler.createAsync reflectively; older versions try the hidden (Looper,
 * Callback, boolean) constructor and fall back to a plain Handler only if it is absent. The static
 * block wraps a main-looper handler in HandlerProvider, catching any failure as Outcome.Failure
 * and leaving main null then.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class HandlerFactory {

    public static final Handler createHandler(Looper looper) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= 28) {
            Method createAsyncMethod = Handler.class.getDeclaredMethod("createAsync", Looper.class);
            return (Handler) createAsyncMethod.invoke(null, looper);
        }

        try {
            Constructor<Handler> asyncConstructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
            return asyncConstructor.newInstance(looper, null, Boolean.TRUE);
        } catch (NoSuchMethodException hiddenAsyncConstructorException) {
            // the async constructor is not available; fall back to a plain handler
        }

        return new Handler(looper);
    }

    private static volatile Choreographer choreographer;

    static {
        Object result;
        try {
            result = new HandlerProvider(createHandler(Looper.getMainLooper()));
        } catch (Throwable th) {
            result = new Outcome.Failure(th);
        }
        BaseTimestampProvider main = (BaseTimestampProvider) (result instanceof Outcome.Failure ? null : result);
    }
}
