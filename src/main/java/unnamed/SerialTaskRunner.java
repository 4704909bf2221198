/*
 * Holds a queue of tasks that drain runs on the calling thread, but only while force is set or
 * open is cleared.
 */
package unnamed;

import java.util.ArrayDeque;

public final class SerialTaskRunner {

    public boolean force;
    public final int concurrency;

    public boolean open;

    public boolean draining;

    public final ArrayDeque<Runnable> tasks;

    public SerialTaskRunner(int concurrency) {
        this.concurrency = concurrency;
        this.open = true;
        this.tasks = new ArrayDeque<>();
    }

    public final void drain() {
        // A drain started from inside a running task returns at once, and the outer loop picks up
        // any tasks that task queued.
        if (this.draining) {
            return;
        }
        this.draining = true;
        try {
            // queued tasks run only while forced or no longer open
            while (!this.tasks.isEmpty() && (this.force || !this.open)) {
                Runnable pollFirst = this.tasks.poll();
                if (pollFirst != null) {
                    pollFirst.run();
                }
            }
        } finally {
            // Resets the guard even when a task throws, so later drains are not blocked.
            this.draining = false;
        }
    }
}
