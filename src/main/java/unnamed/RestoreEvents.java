package unnamed;

/**
 * Events of a Drive restore on the app's event bus, as BackupEvents: Start, Progress, then a Result
 * whose count is the number of files restored, or -1 on failure.
 */
public final class RestoreEvents {
    public static Start start;
    public static Progress progress;

    public static final class Start {
    }

    public static final class Progress {
    }

    public static final class Result {
        public int count;
    }

    public static void postResult(int count) {
        final Result result = new Result();
        result.count = count;
        EventBusHolder.Holder.bus.post(result);
    }
}
