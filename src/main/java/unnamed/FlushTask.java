package unnamed;

/**
 * Scheduled once by AsyncLogStore when its queue is created: starts the store's writer loop, which
 * takes queued lines until the queue is closed, on a thread of its own.
 */
public final class FlushTask extends TaskRunner.SimpleTaskListener {
    public final AsyncLogStore store;

    public FlushTask(final AsyncLogStore store) {
        this.store = store;
    }

    @Override
    public final void onStart() {
        new Thread(store.new LogWriterLoop(), "AsyncLogStore").start();
    }
}
