/*
 * Runs one-shot tasks by id after a delay while holding a CPU wake lock. register stores the task
 * and its absolute trigger time and posts timeoutListener on the shared main-thread handler with a
 * token per id; timeoutListener, given the id, removes the task and runs it. When the registry
 * becomes empty, postTimerCheck schedules timerListener to release the wake lock after a delay of
 * 500. The next first registration cancels that release and acquires the lock again. Every
 * registry method synchronizes on the instance, and nested calls re-enter the same monitor.
 */
package unnamed;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.MutableObjectLongMap;
import androidx.collection.MutableScatterMap;
import androidx.collection.ObjectLongMap;

public final class RepeatTimerRegistry {
    public final ArrayMap tasks = new ArrayMap();
    /**
     * Absolute trigger times, System.currentTimeMillis() plus the interval, removed together with
     * the task.
     */
    public final MutableObjectLongMap<String> deadlines = new MutableObjectLongMap<>();
    public final TaskCallbacks callbacks = new TaskCallbacks();
    /**
     * Created on first use with argument 180000 and tag "RepeatTimerManager", then reused.
     */
    public CpuWakeLock repeatTimer;

    public static final class InstanceHolder {
        public static final RepeatTimerRegistry INSTANCE = new RepeatTimerRegistry();
    }

    public static abstract class TimedTask {
        public abstract boolean equals(TimedTask other);

        public abstract void run();

        /**
         * Null and objects that are not TimedTask compare unequal; other tasks go to the typed
         * equals.
         */
        @Override
        public final boolean equals(Object other) {
            if (other == null) {
                return false;
            }
            if (other instanceof TimedTask) {
                return equals((TimedTask) other);
            }
            return false;
        }
    }

    public final class TaskCallbacks {
        public final GenericCallbackBase timerListener;
        /**
         * Maps each id to the token its timeout was posted with; the token is the id string, so
         * cancel can remove only that id's callback.
         */
        public final MutableScatterMap<String, String> tokenMap;
        public final TypedHolderBase timeoutListener;

        public TaskCallbacks() {
            this.tokenMap = new MutableScatterMap<>();
            this.timeoutListener = new TypedHolderBase() {
                @Override
                public final void accept(final Object data) {
                    final String id = (String) data;
                    if (id != null) {
                        RepeatTimerRegistry repeatTimerRegistry = RepeatTimerRegistry.this;
                        synchronized (repeatTimerRegistry) {
                            TimedTask task = repeatTimerRegistry.getTask(id);
                            if (task != null) {
                                // The task is removed before run, so a run that registers the same
                                // id again is accepted instead of refused as a duplicate.
                                repeatTimerRegistry.removeTask(id);
                                task.run();
                            }
                            // Checked even when no task was found, so a stray timeout with the
                            // registry empty still schedules the wake lock release.
                            if (repeatTimerRegistry.tasks.size() == 0) {
                                repeatTimerRegistry.postTimerCheck();
                            }
                        }
                    }
                }
            };
            this.timerListener = new GenericCallbackBase() {
                @Override
                public final void run() {
                    RepeatTimerRegistry repeatTimerRegistry = RepeatTimerRegistry.this;
                    synchronized (repeatTimerRegistry) {
                        CpuWakeLock cpuWakeLock = repeatTimerRegistry.repeatTimer;
                        if (cpuWakeLock != null) {
                            cpuWakeLock.release();
                        }
                    }
                }
            };
        }
    }

    public final void startRepeatTimer() {
        synchronized (this) {
            if (this.repeatTimer == null) {
                this.repeatTimer = new CpuWakeLock(180000L, "RepeatTimerManager");
            }
            TaskCallbacks taskCallbacks = this.callbacks;
            MainThreadHandler mainThreadHandler = ToggleState.DISABLED;
            // Drops a release still pending from an earlier empty moment, so it cannot release the
            // lock just acquired.
            mainThreadHandler.removeCallbacks(taskCallbacks.timerListener);
            CpuWakeLock cpuWakeLock = this.repeatTimer;
            cpuWakeLock.acquire();
        }
    }

    public final boolean schedule(String id, long intervalMs, ReminderScheduler.ReminderTask reminderTask) {
        boolean registered;
        synchronized (this) {
            // Negative intervals become 0 and run as soon as possible; the result is false, with
            // nothing changed, when the id is already registered.
            if (intervalMs < 0L) {
                intervalMs = 0L;
            }
            registered = register(id, intervalMs, reminderTask, System.currentTimeMillis() + intervalMs);
        }
        return registered;
    }

    public final void removeTask(String id) {
        synchronized (this) {
            this.tasks.remove(id);
            this.deadlines.remove(id);
        }
    }

    public final TimedTask getTask(String id) {
        TimedTask task;
        synchronized (this) {
            task = (TimedTask) this.tasks.get(id);
        }
        return task;
    }

    public final void cancel(String id) {
        synchronized (this) {
            // Null or empty ids are ignored.
            if (TextUtils.isEmpty(id)) {
                return;
            }
            boolean hadTask = hasTask(id);
            TaskCallbacks taskCallbacks = this.callbacks;
            if (taskCallbacks.tokenMap.containsKey(id)) {
                MainThreadHandler mainThreadHandler = ToggleState.DISABLED;
                TypedHolderBase timeoutListener = taskCallbacks.timeoutListener;
                String token = taskCallbacks.tokenMap.get(id);
                mainThreadHandler.mainHandler.removeCallbacks(timeoutListener, token);
                taskCallbacks.tokenMap.remove(id);
            }
            removeTask(id);
            // The release is scheduled only when this call removed the last task; cancelling an
            // unknown id on an empty registry does nothing.
            if (hadTask && this.tasks.size() == 0) {
                postTimerCheck();
            }
        }
    }

    public final void postTimerCheck() {
        synchronized (this) {
            // Nothing is posted before startRepeatTimer has created the wake lock, and removing
            // first leaves a single pending release, delayed again on each call.
            if (this.repeatTimer != null) {
                TaskCallbacks taskCallbacks = this.callbacks;
                MainThreadHandler mainThreadHandler = ToggleState.DISABLED;
                mainThreadHandler.removeCallbacks(taskCallbacks.timerListener);
                mainThreadHandler.postDelayed(taskCallbacks.timerListener, 500L);
            }
        }
    }

    public final boolean register(String id, long intervalMs, ReminderScheduler.ReminderTask reminderTask, long triggerAt) {
        synchronized (this) {
            if (hasTask(id)) {
                return false;
            }
            // The lock is acquired before the first task is stored, so it is held while any
            // timeout is pending.
            if (this.tasks.size() == 0) {
                startRepeatTimer();
            }
            this.tasks.put(id, reminderTask);
            this.deadlines.set(id, triggerAt);
            TaskCallbacks taskCallbacks = this.callbacks;
            // An existing entry is kept, so an id keeps the same token across registrations.
            if (!taskCallbacks.tokenMap.containsKey(id)) {
                taskCallbacks.tokenMap.set(id, id);
            }
            MainThreadHandler mainThreadHandler = ToggleState.DISABLED;
            TypedHolderBase timeoutListener = taskCallbacks.timeoutListener;
            String token = taskCallbacks.tokenMap.get(id);
            mainThreadHandler.postDelayedWithToken(timeoutListener, token, intervalMs);
            return true;
        }
    }

    public final boolean hasTask(String id) {
        boolean containsKey;
        synchronized (this) {
            containsKey = this.tasks.containsKey(id);
        }
        return containsKey;
    }
}
