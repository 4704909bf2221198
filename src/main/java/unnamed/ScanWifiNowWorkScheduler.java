/*
 * Coroutine body that asks WorkManager to run ScanWifiApsPeriodicWorker once, right away. It
 * enqueues the request as unique work under a fixed name with the REPLACE policy and no
 * constraints, then writes an info log line. invoke creates a fresh instance through create and
 * runs it with the unit value. create ignores its first argument.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lorsaza.gphone.ap.job.ScanWifiApsPeriodicWorker;
import com.lorsaza.gphone.base.work.WorkManagerHelper;
import kotlin.jvm.functions.Function2;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.lorsaza.gphone.ap.job.ScanWifiApsPeriodicWorker$Companion$ScheduleOneTimeScanWifiWorkerNow$1", f = "ScanWifiApsPeriodicWorker.kt", l = {}, m = "invokeSuspend")
public final class ScanWifiNowWorkScheduler extends SuspendLambdaBase implements Function2 {
    public final WorkManager workManager;
    public final Context context;

    public ScanWifiNowWorkScheduler(WorkManager workManager, Context context, Continuation<? super ScanWifiNowWorkScheduler> continuation) {
        super(2, (Continuation) continuation);
        this.workManager = workManager;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ScanWifiNowWorkScheduler) (Object) create(obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwIfError(obj);
        // An empty builder means the request has no constraints, such as network or charging.
        Constraints build = new Constraints.Builder().build();
        OneTimeWorkRequest build2 = new OneTimeWorkRequest.Builder(ScanWifiApsPeriodicWorker.class).addTag("ScanWifiApsPeriodicWorker_ScanWifiNow").setConstraints(build).build();
        // The same string serves as the tag and as the unique work name. REPLACE means a new
        // request replaces any unfinished one with that name instead of queueing beside it.
        WorkManagerHelper.enqueueUniqueWork(workManager, "ScanWifiApsPeriodicWorker_ScanWifiNow", ExistingWorkPolicy.REPLACE, build2);
        AppLog.logInfo(context, "ScanWifiApsPeriodicWorker_ScanWifiNow scheduled(now)");
        return UnitValue.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ScanWifiNowWorkScheduler(workManager, context, (Continuation) continuation);
    }
}
