package unnamed;

/**
 * Events of a Drive backup on the app's event bus: the shared Start and Progress instances, then a
 * Result whose count is the number of files backed up, or -1 on failure.
 */
public final class BackupEvents {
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
