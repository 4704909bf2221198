package unnamed;

/**
 * Completion state of a pending job: the job still pending, the waiters on it and whether it
 * completed. EMPTY is the shared state that has no waiters.
 */
public final class CompletionSource {
    public static final CompletionSource EMPTY = new CompletionSource();

    public Runnable pending;
    public int waiters;
    public boolean completed;

    /** Runs the pending job, if any, and clears it. */
    public void runPending() {
        final Runnable job = pending;
        if (null != job) {
            pending = null;
            job.run();
        }
    }
}
