package unnamed;

/**
 * Runs queued tasks and shuts down once its reference count drops to zero
 * after a weak reference has been taken.
 */
public abstract class RefCountedRunner extends CoroutineDispatcherBase {
    public static final int INITIAL_COUNT;

    /**
     * Strong references are counted in the upper 32 bits, weak ones in the lower bits.
     */
    public long refCount;

    /**
     * Set once a weak reference was acquired.
     */
    public boolean killed;

    /**
     * Tasks not yet executed.
     */
    public TaskQueue<Task2<?>> tasks;

    static {
        INITIAL_COUNT = 0;
    }

    /**
     * @param strong is strong reference
     */
    public final void acquireRef(boolean strong) {
        // For example, two strong references and one weak reference give (2L << 32) + 1.
        refCount += strong ? (1L << 32) : 1;
        if (!strong){
            // killed is never reset, so shutdown is possible only after the first weak acquire.
            killed = true;
        }
    }

    public final void releaseRef(boolean strong) {
        refCount -= strong ? (1L << 32) : 1;

        // Shuts down only when the count is zero or below and a weak reference was taken at some
        // point.
        if (refCount > 0) return;
        if (killed){
            shutdown();
        }
    }

    /**
     * @return is still has strong reference
     */
    public final boolean hasStrongRef() {
        // True whenever at least one strong reference is held, whatever the weak count.
        return this.refCount >= (1L << 32);
    }

    public void shutdown() { }

    public final void enqueueTask(Task2<?> task) {
        // The queue is created on first use.
        if (tasks == null) {
            tasks = new TaskQueue<>();
        }
        tasks.addLast(task);
    }

    /**
     * @return true if the task was executed, false otherwise
     */
    public final boolean runNextTask() {
        if (tasks == null) return false;
        final Task2<?> task = tasks.isEmpty() ? null : tasks.removeFirst();

        if (task == null) return false;

        task.run();
        return true;
    }

    /**
     * @return 0 if a task was run, otherwise {@link Long#MAX_VALUE}
     */
    public long processNextTask() {
        return runNextTask() ? 0 : Long.MAX_VALUE;
    }
}
