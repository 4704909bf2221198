/*
 * Holds the state of a suspended blBaseCoroutineDailyWorker.scheduleNextDailyWork call between
 * suspension points. The public fields keep the worker, context and work manager alive across a
 * suspension, and label records where execution resumes. On resumption, invokeSuspend stores the
 * result and calls the static function again, passing itself so that the saved state is reused.
 */
package unnamed;

import android.content.Context;

import androidx.work.impl.WorkManagerImpl;

import com.lorsaza.gphone.base.work.blBaseCoroutineDailyWorker;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.lorsaza.gphone.base.work.blBaseCoroutineDailyWorker", f = "blBaseCoroutineDailyWorker.kt", l = { 145, 141 }, m = "_ScheduleNextDailyWork")
public final class DailyWorkScheduleContinuation extends ReleasableSubscription {
	public final blBaseCoroutineDailyWorker owner;
	
	public DailyWorkScheduleContinuation(blBaseCoroutineDailyWorker worker, Continuation2<? super DailyWorkScheduleContinuation> continuation) {
		super(continuation);
		owner = worker;
	}
	
	public blBaseCoroutineDailyWorker worker;
	public Context context;
	public WorkManagerImpl workManager;
	public Object result;
	public int label;
	
	@Override
	public final Object invokeSuspend(Object obj) {
		result = obj;
		// Setting the sign bit marks this call as a resumption, so the suspend function reuses
		// this object instead of allocating a new continuation.
		label |= Integer.MIN_VALUE;
		return blBaseCoroutineDailyWorker.scheduleNextDailyWork(owner, /*context =*/ null, this);
	}
}
