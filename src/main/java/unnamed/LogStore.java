/*
 * Static store of entries, each with a tag, a name and an enabled flag, plus a last-update time.
 */
package unnamed;

import java.util.ArrayList;

public final class LogStore {
    public static ArrayList<LogEntry> entries;
    public static long lastUpdateTime;

    public static final class LogEntry {
        public String tag;
        public String name;
        public boolean enabled;
    }
}
