package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissions the app can ask for, each with the label shown to the user. Filled by the
 * permission screen, read by the permission request flow.
 */
public final class PermissionRegistry {
    public static final List<Entry> ENTRIES = new ArrayList<>();

    public static final class Entry {
        public final String permission;
        public final CharSequence label;
        // API levels the permission applies from and up to; 0 where none is given.
        public final int minSdk, maxSdk;
        public final boolean optional;
        public final int flags;

        public Entry(String permission, CharSequence label, int minSdk, int maxSdk, boolean optional, int flags) {
            this.permission = permission;
            this.label = label;
            this.minSdk = minSdk;
            this.maxSdk = maxSdk;
            this.optional = optional;
            this.flags = flags;
        }
    }

    /**
     * A permission registered again replaces its earlier entry.
     */
    public static synchronized void register(String permission, CharSequence label, int minSdk, int maxSdk, boolean optional, int flags) {
        for (int i = ENTRIES.size() - 1; i >= 0; i--) {
            if (ENTRIES.get(i).permission.equals(permission)) {
                ENTRIES.remove(i);
            }
        }
        ENTRIES.add(new Entry(permission, label, minSdk, maxSdk, optional, flags));
    }
}
