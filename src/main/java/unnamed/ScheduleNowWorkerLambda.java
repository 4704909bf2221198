/*
 * Kotlin suspend lambda, written as a Java class, that queues an immediate one-off run of the
 * current-location worker. invoke builds a fresh instance through create and runs invokeSuspend
 * with the unit value. The work runs in a single step, so there is no suspension. The request is
 * enqueued as unique work under a fixed name with REPLACE, so repeated calls leave at most one
 * unfinished run of it.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lorsaza.gphone.ap.job.GetCurLocationPeriodicWorker;
import com.lorsaza.gphone.base.work.WorkManagerHelper;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.lorsaza.gphone.ap.job.GetCurLocationPeriodicWorker$Companion$ScheduleOneTimeWorkerNow$1", f = "GetCurLocationPeriodicWorker.kt", l = {}, m = "invokeSuspend")
public final class ScheduleNowWorkerLambda extends SuspendLambdaBase implements kotlin.jvm.functions.Function2 {
    public final WorkManager workManager;
    public final Context appContext;

    // The arity of 2 matches the two parameters of invoke: the receiver and the continuation.
    public ScheduleNowWorkerLambda(WorkManager manager, Context context, Continuation<? super ScheduleNowWorkerLambda> continuation) {
        super(2, (Continuation) continuation);
        workManager = manager;
        appContext = context;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        return ((ScheduleNowWorkerLambda) (Object) create(o, (Continuation) o1)).invokeSuspend(UnitValue.INSTANCE);
    }

    // The incoming result is passed to ResultUtils.throwIfError before any work is queued. The
    // built Constraints add no requirements, so the run can start without waiting for network or
    // charging.
    @Override
    public final Object invokeSuspend(Object o) {
        ResultUtils.throwIfError(o);
        Constraints constraints = new Constraints.Builder().build();
        OneTimeWorkRequest request = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(GetCurLocationPeriodicWorker.class).addTag("GetCurLocationPeriodicWorker_Now")).setConstraints(constraints)).build();
        ExistingWorkPolicy policy = ExistingWorkPolicy.REPLACE;
        // With REPLACE, any unfinished work already queued under this name is cancelled in favour
        // of this request.
        WorkManagerHelper.enqueueUniqueWork(workManager, "GetCurLocationPeriodicWorker_Now", policy, request);
        return UnitValue.INSTANCE;
    }

    // Each call copies both captured fields into a new instance bound to the given completion, so
    // one instance is never reused across invocations.
    @Override
    public final Continuation create(Object o, Continuation completion) {
        return new ScheduleNowWorkerLambda(workManager, appContext, (Continuation) completion);
    }
}
