package unnamed;

/**
 * A unit of work that the app's handlers post and run on the main thread. Subclasses put their
 * work in run(), runTask() or onChange(): run() goes on to runTask() and runTask() to onChange(),
 * so execute() and a plain Handler (both through run()) reach whichever one a subclass overrides.
 */
public abstract class ScheduledTask implements Runnable {

    @Override
    public void run() {
        runTask();
    }

    public void runTask() {
        onChange();
    }

    public void onChange() {
    }

    /** Runs the task now, on the calling thread. */
    public final void execute() {
        run();
    }
}
