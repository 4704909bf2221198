/*
 * Runnable base holding a delay in milliseconds and a Countable executor; the no-argument form
 * uses zero delay and fpc.鷕.
 */
package unnamed;

public abstract class DelayedRunnable implements Runnable {
    public long delayMillis;
    public Countable executor;

    public DelayedRunnable() {
        this(0L, fpc.鷕);
    }

    public DelayedRunnable(long delayMillis, Countable executor) {
        this.delayMillis = delayMillis;
        this.executor = executor;
    }
}
