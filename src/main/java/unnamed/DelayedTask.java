/*
 * Base for work that runs after a fixed delay on a shared worker, reaching its target through a
 * WeakCallback.
 */
package unnamed;

public abstract class DelayedTask<P> {
    public final long delay;
    public final WeakCallback task;

    public DelayedTask(long j, Object p) {
        this.delay = j;
        this.task = new WeakCallback(p, (DelayedTask<Object>) this);
    }

    public abstract void execute(P p);

    public final void post() {
        // The same callback object is removed before it is re-posted, so repeated post calls do
        // not stack pending runs.
        GlobalWorker.INSTANCE.removeCallbacks(this.task);
        GlobalWorker.INSTANCE.postDelayed(this.task, this.delay);
    }
}
