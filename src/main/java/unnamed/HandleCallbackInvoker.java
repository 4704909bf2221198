package unnamed;

@fme(c = "com.lorsaza.gphone.base.os.PostOnlyHandler$_HandleCallbackWithToken$1", f = "blHandler.kt", l = {}, m = "invokeSuspend")
public final class HandleCallbackInvoker extends dft implements edn {
	public final ValueRunnable<Object> callback;
	public final Object token;

	public HandleCallbackInvoker(ValueRunnable<Object> callback, Object token, hlj<? super HandleCallbackInvoker> $completion) {
		super(2, (hlj)$completion);
		this.callback = callback;
		this.token = token;
	}

	@Override
	public Object ァ(Object p1, Object p2) {
		// Builds a fresh invoker for the given completion and runs it immediately.
		return ((HandleCallbackInvoker)(Object)鸀((hou)p1, (hlj)p2)).譹(czf.蘠);
	}

	@Override
	public Object 譹(Object $result) {
		bit.蘠($result);
		// The stored token is passed unchanged to the callback.
		callback.accept(token);
		return czf.蘠;
	}

	@Override
	public hlj<czf> 鸀(Object value, hlj<?> completion) {
		// Each completion gets its own instance sharing the same callback and token.
		HandleCallbackInvoker destination$iv = new HandleCallbackInvoker(callback, token, (hlj)completion);
		return (hlj<czf>)(hlj)destination$iv;
	}
}
