/*
 * Packs several unrelated background steps into one Runnable. The kind given at construction picks
 * which step run() takes, and target is the object that step casts and acts on, so a kind paired
 * with the wrong target type fails with a ClassCastException. The steps cover AndroidX process
 * lifecycle events, a Room invalidation reset, WorkManager coroutine and constraint-tracking
 * workers, a WorkInitializer hand-off and a Firebase Installations call. Kind 3 builds a kind-4
 * instance of this class to cancel its constraint callback.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.room.InvalidationTracker;
import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.WorkConstraintsTracker;
import androidx.work.impl.constraints.WorkConstraintsTrackerKt;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import androidx.work.impl.workers.ConstraintTrackingWorkerKt;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.installations.FirebaseInstallations;

public final class DelegatingRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelegatingRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Clears ァ and calls 飆.ڪ() inside one block synchronized on 觺, so the two steps cannot
     * interleave with other code locked on that object.
     */
    private final void resetInvalidation() {
        final InvalidationTracker tracker = (InvalidationTracker) this.target;
        synchronized (tracker.觺) {
            tracker.ァ = false;
            tracker.飆.ڪ();
            UnitValue unit = UnitValue.INSTANCE;
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.target;
                // ON_PAUSE is sent only when 觺 is zero, and that branch sets ء. ON_STOP then needs
                // 欑 to be zero and ء to be set, so within one run stop can follow pause.
                if (owner.觺 == 0) {
                    owner.ء = true;
                    owner.鸀.饖(Lifecycle.Event.ON_PAUSE);
                }
                if (owner.欑 == 0 && owner.ء) {
                    owner.鸀.饖(Lifecycle.Event.ON_STOP);
                    owner.黂 = true;
                }
                return;
            }
            case 1:
                resetInvalidation();
                return;
            case 2: {
                CoroutineWorker worker = (CoroutineWorker) this.target;
                // Only a cancelled 鸀 leads to 髐.ڪ(null); otherwise this kind does nothing.
                if (worker.鸀.isCancelled()) {
                    worker.髐.ڪ(null);
                    return;
                }
                return;
            }
            case 3: {
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.target;
                // A result future that is already cancelled means there is nothing to start.
                if (worker.蠦.isCancelled()) {
                    return;
                }
                String className = worker.getInputData().getString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                Logger.get();
                // Each of the three lookups here ends the work as Failure: a null or empty class
                // name, a null delegate instance, and a null WorkSpec for this worker's id.
                if (className == null || className.length() == 0) {
                    int obj = ConstraintTrackingWorkerKt.蘠;
                    worker.蠦.set(new ListenableWorker.Result.Failure());
                    return;
                }
                worker.譹 = worker.getWorkerFactory().蘠(worker.getApplicationContext(), className, worker.髐);
                if (worker.譹 == null) {
                    int objFail = ConstraintTrackingWorkerKt.蘠;
                    worker.蠦.set(new ListenableWorker.Result.Failure());
                    return;
                }
                WorkManagerImpl impl = WorkManagerImpl.getInstance(worker.getApplicationContext());
                WorkSpec workSpec = impl.灕.鼲().黂(worker.getId().toString());
                if (workSpec == null) {
                    int objFail2 = ConstraintTrackingWorkerKt.蘠;
                    worker.蠦.set(new ListenableWorker.Result.Failure());
                    return;
                }
                WorkConstraintsTracker tracker2 = new WorkConstraintsTracker(impl.飆);
                ConstraintsCallback callback = WorkConstraintsTrackerKt.蘠(tracker2, workSpec, impl.纇.纇(), worker);
                SettableFuture settable = worker.蠦;
                // When the result future completes in any way, a kind-4 runnable cancels the
                // constraint job inline on the completing thread, so tracking stops with the work.
                DelegatingRunnable br = new DelegatingRunnable(4, callback);
                SynchronousExecutor synchronousExecutor = new SynchronousExecutor();
                settable.addListener(br, synchronousExecutor);
                // If the constraints are met now, the delegate starts and its future is relayed
                // through WorkerResultListener on the background executor. If startWork throws,
                // the outcome is Retry when 癭 is set and Failure otherwise, and 癭 is read under
                // the 鸀 lock.
                if (tracker2.蘠(workSpec)) {
                    int objFine = ConstraintTrackingWorkerKt.蘠;
                    try {
                        ListenableFuture<ListenableWorker.Result> future = worker.譹.startWork();
                        future.addListener(new WorkerResultListener(worker, 10, future), worker.getBackgroundExecutor());
                        return;
                    } catch (Throwable th) {
                        int objFix = ConstraintTrackingWorkerKt.蘠;
                        synchronized (worker.鸀) {
                            if (worker.癭) {
                                SettableFuture settable2 = worker.蠦;
                                settable2.set(new ListenableWorker.Result.Retry());
                                return;
                            } else {
                                SettableFuture settable3 = worker.蠦;
                                settable3.set(new ListenableWorker.Result.Failure());
                                return;
                            }
                        }
                    }
                }
                // If the constraints are not met yet, the work is reported as Retry.
                int objElse = ConstraintTrackingWorkerKt.蘠;
                worker.蠦.set(new ListenableWorker.Result.Retry());
                return;
            }
            // Cancels the target job with no cause.
            case 4:
                ((CancellableJob) this.target).cancel(null);
                return;
            case 5: {
                WorkInitializer initializer = (WorkInitializer) this.target;
                // Wraps the initializer in a kind-14 TargetCallback and passes it to the
                // initializer's 纇.蘠.
                androidx.core.view.inputmethod.TargetCallback commander = new androidx.core.view.inputmethod.TargetCallback(14, initializer);
                initializer.纇.蘠(commander);
                return;
            }
            // Any kind outside 0 to 5 lands here and calls 灕(false) on the FirebaseInstallations
            // target.
            default: {
                FirebaseInstallations installations = (FirebaseInstallations) this.target;
                Object obj2 = FirebaseInstallations.觺;
                boolean checkNetwork = false;
                installations.灕(checkNetwork);
                return;
            }
        }
    }
}
