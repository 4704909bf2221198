/*
 * Heap subclass that stores a fixed thread and returns it from getThread.
 */
package unnamed;

public final class ThreadHolder extends Heap {
    public final Thread thread;

    public ThreadHolder(Thread thread) {
        this.thread = thread;
    }

    /**
     * @see Heap#getThread()
     */
    @Override
    public final Thread getThread() {
        return thread;
    }
}
