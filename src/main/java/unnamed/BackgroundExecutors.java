package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The shared scheduler that counts down the delay of delayed tasks.
 */
public final class BackgroundExecutors {
    public static final BackgroundExecutors instance = new BackgroundExecutors();
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
}
