package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CoroutineExceptionKt {
	/**
	 * Handles an exception that was not handled otherwise.
	 * If the context has an exception handler element, it is used to handle the exception;
	 * otherwise, or if that handler fails, the exception goes to the fallback handler.
	 */
	public static final void handleException(CoroutineContext context, Throwable exception) {
		try {
			CoroutineExceptionHandler exceptionHandler = context.get(CoroutineExceptionHandler.Key);
			if (exceptionHandler != null) {
				// Invoke an exception handler from the context if present
				exceptionHandler.handleException(context, exception);
				return;
			}
		} catch (Throwable t) {
			// The handler itself failed: report both exceptions through the fallback
			if (exception != t) {
				Throwable error = new RuntimeException("Exception while trying to handle coroutine exception", t);
				DeviceUtils2.addSuppressedSafely(error, exception);
				exception = error;
			}
			ColorUtilsHelper.handleCoroutineException(context, exception);
			return;
		}
		// This is reached only when the context has no exception handler.
		ColorUtilsHelper.handleCoroutineException(context, exception);
	}
}
