/*
 * Coroutine-context element that handles exceptions raised in a context; a context uses the nested
 * singleton key to look this element up.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import kotlin.coroutines.CoroutineContext;

public interface ExceptionHandler extends CoroutineContext.Element {
    final class ExceptionHandlerKey implements CoroutineContext.Key<ExceptionHandler> {
        public static final ExceptionHandlerKey INSTANCE = new ExceptionHandlerKey();
    }

    void handleException(CoroutineContext context, Throwable exception)
            throws IllegalAccessException, InvocationTargetException;
}
