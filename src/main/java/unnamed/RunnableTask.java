/*
 * Wraps a Runnable as a gir built from a delay and an xv, runs it from run() and describes it by
 * its class name in toString().
 */
package unnamed;

public final class RunnableTask extends gir {
    public final Runnable task;

    public RunnableTask(Runnable task, long delayMillis, xv executor) {
        super(delayMillis, executor);
        this.task = task;
    }

    @Override
    public final String toString() {
        Runnable runnable = task;
        return "Task[" + runnable.getClass().getSimpleName() + "@" + ibm.鷕(runnable) + ", " + 欑 + ", " + 觺 + "]";
    }

    @Override
    public final void run() {
        Runnable runnable = task;
        // The finally block runs even when the task throws, and the exception still propagates
        // afterwards.
        try {
            runnable.run();
        } finally {
            // null check on the task context
            觺.getClass();
        }
    }
}
