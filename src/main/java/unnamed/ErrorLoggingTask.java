/*
 * Coroutine producing UnitValue whose failures are passed to CoroutineExceptionKt.handleException
 * with its context; handleException then returns true.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public class ErrorLoggingTask extends AbstractCoroutine<UnitValue> {
	public ErrorLoggingTask(CoroutineContext parentContext, boolean initParentJob) {
		super(parentContext, initParentJob);
	}

	@Override
	public final boolean handleException(Throwable throwable) {
		CoroutineExceptionKt.handleException(context, throwable);
		return true;
	}
}
