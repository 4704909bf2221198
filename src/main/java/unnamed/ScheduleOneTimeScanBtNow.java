/*
 * A suspend lambda that enqueues a single run of ScanWifiApsPeriodicWorker as unique work and logs
 * that it was scheduled. create copies the captured WorkManager and Context into a fresh instance
 * for each continuation. invoke creates that instance and runs invokeSuspend at once with a unit
 * result. invokeSuspend contains no suspension point, so one call does all the work and returns
 * UnitValue.INSTANCE.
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
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.lorsaza.gphone.ap.job.ScanWifiApsPeriodicWorker$Companion$ScheduleOneTimeScanBtWorkerNow$1", f = "ScanWifiApsPeriodicWorker.kt", l = {}, m = "invokeSuspend")
public final class ScheduleOneTimeScanBtNow extends SuspendLambdaBase implements Function2 {
    public final WorkManager $workManager;
    public final Context $context;

    public ScheduleOneTimeScanBtNow(WorkManager workManager, Context context, Continuation<? super ScheduleOneTimeScanBtNow> continuation) {
        super(2, (Continuation) continuation);
        this.$workManager = workManager;
        this.$context = context;
    }

    @Override
    public final Object invoke(Object sourceProvider, Object continuation2) {
        return ((ScheduleOneTimeScanBtNow) create(sourceProvider, (Continuation) continuation2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows the failure if the resumed result carries one, before any work is scheduled.
        ResultUtils.throwIfError(result);
        // An empty builder gives a request with no constraints, so the work can start as soon as
        // WorkManager allows.
        Constraints constraints = new Constraints.Builder().build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ScanWifiApsPeriodicWorker.class)
                .addTag("ScanWifiApsPeriodicWorker_ScanBtNow")
                .setConstraints(constraints)
                .build();
        // REPLACE cancels any pending or running work already enqueued under the same unique name,
        // so repeated calls leave one scheduled scan.
        ExistingWorkPolicy policy = ExistingWorkPolicy.REPLACE;
        WorkManagerHelper.enqueueUniqueWork(this.$workManager, "ScanWifiApsPeriodicWorker_ScanBtNow", policy, request);
        AppLog.logInfo(this.$context, "ScanWifiApsPeriodicWorker_ScanBtNow scheduled(now)");
        return UnitValue.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ScheduleOneTimeScanBtNow(this.$workManager, this.$context, (Continuation) continuation);
    }
}
