package unnamed;

import java.io.File;
import java.util.Set;

/**
 * Small holder whose use is picked by the kind given first:
 * 0 holds the callback of the shared animation file cache (DbHolder) and names its folder,
 * 1 is the completion source of a new Task3 (task, setError, setException),
 * 2 is the event posted after a profile ran, holding the profile,
 * 3 collects the alarm ids that the triggers of running rules schedule,
 * 6 (and any other kind) is a named marker that compares by identity.
 */
public final class ClosedMarker {
    /** The callback (0), the task (1), the profile (2), the name (6) or another held value. */
    public final Object value;
    /** Kind 1: the task that this source completes; the same object as value. */
    public final Task3 task;
    /** Kind 3: the alarm ids collected, or null when no alarms are being collected. */
    public Set<Long> collected;

    public ClosedMarker(int kind) {
        this(kind, kind == 1 ? new Task3<>() : null);
    }

    public ClosedMarker(int kind, Object value) {
        this.value = value;
        this.task = kind == 1 ? (Task3) value : null;
    }

    /**
     * Kind 0: the folder of the animation file cache, in the app's cache folder. It is not
     * created here; callers check that it exists.
     */
    public final File getDirectory() {
        return new File(BaseApp.getInstance().getCacheDir(), "lottie_network_cache");
    }

    /** Kind 1: fails the task with the error; a task that is already complete throws. */
    public final void setError(Exception error) {
        Task3 task = this.task;
        synchronized (task.lock) {
            if (!task.completed) {
                task.completed = true;
                task.error = error;
                task.lock.notifyAll();
                task.runContinuations();
                return;
            }
        }
        throw new IllegalStateException("Cannot set the error on a completed task.");
    }

    public final void setException(Exception error) {
        setError(error);
    }
}
