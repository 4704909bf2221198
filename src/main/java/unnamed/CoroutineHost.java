/*
 * Holds a supervisor scope on the main context plus a separate context built from a
 * PausingDispatcher, an exception handler and the name blPausing. resume and cancel drive that
 * dispatcher's queue, and cancel also ends the scope.
 */
package unnamed;

import androidx.lifecycle.PausingDispatcher;

import java.util.concurrent.LinkedBlockingQueue;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public class CoroutineHost {
	public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(CoroutineContexts.mainContext));
	public final LinkedBlockingQueue<Job> tasks = new LinkedBlockingQueue<>();
	public final PausingDispatcher scheduler = new PausingDispatcher();
	public final CoroutineContext context;
	public final int maxThreads;
	public Job job;

	public CoroutineHost() {
		context = scheduler.plus(CoroutineContexts.exceptionHandler).plus(new CoroutineName("blPausing"));
		// Example: 8 processors give min(6, 2) = 2, 3 give 1, and 2 give 0.
		maxThreads = Math.min(Runtime.getRuntime().availableProcessors() - 2, 2);
	}

	public final void resume() {
		scheduler.dispatchQueue.resume();
	}

	/** Pauses and finishes the dispatch queue, then cancels the scope with its pending loads. */
	public final void cancel() {
		scheduler.dispatchQueue.pause();
		scheduler.dispatchQueue.finish();

		// Checking isActive skips cancelling a scope that is already cancelled.
		if (CoroutineScopeKt.isActive(scope)) {
			CoroutineScopeKt.cancel(scope, null);
		}
	}

}
