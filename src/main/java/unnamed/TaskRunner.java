/*
 * Offers static helpers that start SimpleTaskListener work through DeviceUtils.launch with
 * different ThemeSpecs, post runnables to the main looper, and run a forwarding callback on an
 * executor. executeTask chains Task3 continuations so that the job's state handler ends on
 * Task3.UI_EXECUTOR. That happens either right after the job runs on the pool, or after a
 * scheduled delay and a check step.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TaskRunner {
    /**
     * Callbacks for a task's lifecycle; through TaskListenerAdapter and SimpleTaskListener, only
     * onStart is left to implement.
     */
    public interface TaskListener {
        void onStart();

        void onError(Task3<Void> task, Exception e);

        void onCancel();

        void onSuccess();

        void onFinish();
    }

    /**
     * onCancel is final and empty, while onSuccess and onFinish may be overridden.
     */
    public abstract static class TaskListenerAdapter implements TaskListener {
        @Override
        public final void onCancel() {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFinish() {
        }
    }

    public abstract static class SimpleTaskListener extends TaskListenerAdapter {

        /**
         * Errors are dropped, since onError is final and empty.
         */
        @Override
        public final void onError(Task3<Void> task, Exception e) {
        }
    }

    /**
     * Executes a task with no delay.
     */
    public static void runImmediately(SimpleTaskListener action) {
        runDelayed(action, 0L);
    }

    public static void runOnBackground(SimpleTaskListener action) {
        // On the main thread the action goes to the background-call coroutine; on any other thread
        // it goes through callInMainImmediateCoroutine.
        if (ProcessUtils.isMainThread()) {
            DeviceUtils.launch(ThemeSpecs.defaultSpec, ThemeSpecs.tertiarySpec,
                    null, new CallInBackgroundCoroutine(0L, action, null), 2);
        } else {
            DeviceUtils.launch(ThemeSpecs.defaultSpec, ThemeSpecs.quinarySpec,
                    null, (scope, c) -> CallInMainImmediateCoroutineKt.callInMainImmediateCoroutine(action, c), 2);
        }
    }

    /**
     * Uses the same launch as the main-thread branch of runOnBackground, whatever the calling
     * thread.
     */
    public static void runAsync(SimpleTaskListener task) {
        DeviceUtils.launch(ThemeSpecs.defaultSpec, ThemeSpecs.tertiarySpec, null, new CallInBackgroundCoroutine(0L, task, null), 2);
    }

    /**
     * Executes a task after the given delay.
     */
    public static void runDelayed(SimpleTaskListener action, long delay) {
        DeviceUtils.launch(ThemeSpecs.defaultSpec, ThemeSpecs.primarySpec, null, (scope, c) -> DelayedTaskCoroutineKt.DelayedTaskCoroutine(delay, action, c), 2);
    }

    /**
     * Runs the task on the main thread.
     */
    public static void post(Runnable task) {
        // A new Handler is created for each call, and the task runs later from the main thread's
        // queue.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Launches the same background-call coroutine as runAsync and differs only in the spec passed.
     */
    public static void runOnMain(SimpleTaskListener action) {
        DeviceUtils.launch(ThemeSpecs.defaultSpec, ThemeSpecs.quaternarySpec,
                null, new CallInBackgroundCoroutine(0L, action, null), 2);
    }

    /**
     * Executes a task on the given executor, after the given delay if it is positive.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void executeTask(ExecutorService pool, ActionExecutors.ActionWorkers.ForwardingCallback job, long delay) {
        // A non-positive delay runs the job at once on the pool. If pool.execute throws, the
        // marker fails with an ExecutorException so that TaskStateHandler still runs on the UI
        // executor.
        if (delay <= 0) {
            try {
                CallbackTask task = new CallbackTask(job);
                ClosedMarker marker = new ClosedMarker(1);
                try {
                    pool.execute(new CallableRunner(marker, task));
                } catch (Exception e) {
                    marker.setError(new ExecutorException(e));
                }
                ((Task3) marker.task).continueWith(new TaskStateHandler(job), Task3.UI_EXECUTOR);
            } catch (OutOfMemoryError e) {
                BaseApp.reportException("no memory to create a thread", e);
            }
        } else {
            try {
                // A positive delay schedules a TaskRunnable on the shared scheduler to complete
                // the marker after that many milliseconds. SyncCheckHandler then runs on the pool
                // and TaskStateHandler on the UI executor.
                ScheduledExecutorService sexecutor = BackgroundExecutors.instance.scheduler;
                Task3 countdownTask;
                if (delay <= 0) {
                    countdownTask = Task3.COMPLETED_NULL;
                } else {
                    ClosedMarker marker = new ClosedMarker(1);
                    sexecutor.schedule(new TaskRunnable(marker), delay, TimeUnit.MILLISECONDS);
                    countdownTask = (Task3) marker.task;
                }
                countdownTask.continueWith(new SyncCheckHandler(job), pool).continueWith(new TaskStateHandler(job), Task3.UI_EXECUTOR);
            } catch (OutOfMemoryError e) {
                String msg = "no memory to create a thread";
                BaseApp.reportException(msg, e);
            }
        }
    }
}
