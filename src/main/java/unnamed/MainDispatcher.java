/*
 * Singleton dispatcher that passes each runnable, with one fixed task context, to the same shared
 * scheduler. dispatch and dispatchCore differ only in the final flag, true versus false.
 */
package unnamed;

public final class MainDispatcher extends CoroutineDispatcherBase {
	public static final MainDispatcher INSTANCE = new MainDispatcher();

	@Override
	public final void dispatch(ixw coroutineContext, Runnable runnable) {
		eaf scheduler = ech.觺;
		fms taskContext = fpc.ァ;
		scheduler.欑.ڪ(runnable, taskContext, true);
	}

	@Override
	public final void dispatchCore(ixw coroutineContext, Runnable runnable) {
		eaf scheduler = ech.觺;
		fms taskContext = fpc.ァ;
		scheduler.欑.ڪ(runnable, taskContext, false);
	}
}
