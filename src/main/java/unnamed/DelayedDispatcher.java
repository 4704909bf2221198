/*
 * Base dispatcher that hands delayed work to the shared Timers instance.
 */
package unnamed;

public abstract class DelayedDispatcher extends RefCountedRunner {

    public abstract Thread getThread();

    public void scheduleDelayed(long timeDeltaMillis, Heap.HeapElement heapElement) {
        Timers.INSTANCE.schedule(timeDeltaMillis, heapElement);
    }
}
