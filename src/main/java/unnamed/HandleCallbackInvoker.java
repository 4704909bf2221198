/*
 * A coroutine body that passes the stored token to the stored callback and returns Unit. invoke
 * uses create to make a new instance with the same callback and token, then runs invokeSuspend on
 * it. The scope argument is only cast and is not otherwise used.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.lorsaza.gphone.base.os.PostOnlyHandler$_HandleCallbackWithToken$1", f = "blHandler.kt", l = {}, m = "invokeSuspend")
public final class HandleCallbackInvoker extends SuspendLambda implements Function2<Object, Object, Object> {
	public final ValueRunnable<Object> callback;
	public final Object token;

	public HandleCallbackInvoker(ValueRunnable<Object> callback, Object token, Continuation<? super HandleCallbackInvoker> $completion) {
		super(2, (Continuation)$completion);
		this.callback = callback;
		this.token = token;
	}

	@Override
	public Object invoke(Object p1, Object p2) {
		return ((HandleCallbackInvoker)(Object)create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public Object invokeSuspend(Object $result) {
		// If the coroutine was resumed with a failure, this rethrows it before the callback runs.
		ResultKt.throwOnFailure($result);
		callback.accept(token);
		return Unit.INSTANCE;
	}

	@Override
	public Continuation<Unit> create(Object value, Continuation<?> completion) {
		// Each start needs its own continuation object, so the fields are copied into a new
		// instance rather than reusing this one.
		HandleCallbackInvoker destination$iv = new HandleCallbackInvoker(callback, token, (Continuation)completion);
		return (Continuation<Unit>)(Continuation)destination$iv;
	}
}
