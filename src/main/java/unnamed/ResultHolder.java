package unnamed;

/**
 * Static slots holding the last entry, header and pair.
 */
public final class ResultHolder {

	public static final class LogEntryHolder {
	}

	public static final class HeaderHolder {
	}

    public static final class TimedValue {
        public DocumentSource payload;
        public int index;
    }

	/** Backup events, posted in the order start, result, end. */
	public static final class StartEvent {
	}

	/** count is the number of files backed up, or -1 on failure; file is the backup written to. */
	public static final class ResultEvent {
		public int count;
		public DocumentFileEntry file;
	}

	public static final class EndEvent {
	}

	/** Shared backup event instances, made on first use and reused on every run. */
	public static StartEvent startEvent;
	public static ResultEvent resultEvent;
	public static EndEvent endEvent;
	public static LogEntryHolder lastEntry;
	public static HeaderHolder lastHeader;
    public static TimedValue lastPair;
}
