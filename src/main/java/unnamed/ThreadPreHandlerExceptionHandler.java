/*
 * Coroutine exception handler that, only on API 26 and 27, forwards an exception to the thread
 * pre-handler returned by Thread.getUncaughtExceptionPreHandler, reached through reflection. On
 * other versions it does nothing. The lookup runs once and is cached. If the method is missing, is
 * not public static, or returns something other than an UncaughtExceptionHandler, the exception is
 * passed nowhere.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import kotlin.coroutines.CoroutineContext;

public final class ThreadPreHandlerExceptionHandler extends ContextElement implements ExceptionHandler {
    /**
     * Holds this object as a marker for "not looked up yet", then the found Method or null;
     * volatile so other threads see the cached result.
     */
    private volatile Object _preHandler = this;

    public ThreadPreHandlerExceptionHandler() {
        super(ExceptionHandler.ExceptionHandlerKey.INSTANCE);
    }

    private static Method findPreHandlerMethod() {
        Method method;
        try {
            method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // A method that is not both public and static counts as absent.
            if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                method = null;
            }
        } catch (Throwable ignore) {
            method = null;
        }
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Object preHandler = this._preHandler;
            if (preHandler == this)
                this._preHandler = preHandler = findPreHandlerMethod();
            // Invoked with a null receiver, as a static method allows.
            Object result = preHandler instanceof Method ? ((Method) preHandler).invoke(null) : null;
            Thread.UncaughtExceptionHandler ueHandler = result instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) result : null;
            if (null != ueHandler)
                ueHandler.uncaughtException(Thread.currentThread(), exception);
        }
    }
}
