package unnamed;

/** An activity that runs ActivityTasks on its own thread, dropping them once it is finishing. */
public interface DelayedPoster {
    void Post(ActivityTask task);

    void PostDelayed(ActivityTask task, long delay);
}
