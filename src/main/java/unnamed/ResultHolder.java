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

	public static LogEntryHolder lastEntry;
	public static HeaderHolder lastHeader;
    public static TimedValue lastPair;
}
