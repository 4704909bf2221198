/*
 * Both markers share ConstantSets.entries through the static INSTANCE and add a string only when
 * it is absent. They treat a string identically, so a tag noted by either is recorded once.
 */
package unnamed;

import java.util.HashSet;

/**
 * Records each string passed to markSeen/markSeenWithError in a shared set.
 */
public final class SeenTagRegistry {
    public static final ConstantSets INSTANCE = new ConstantSets();

    public static void markSeen(String str) {
        INSTANCE.getClass();
        HashSet set = ConstantSets.entries;
        if (!set.contains(str)) {
            set.add(str);
        }
    }

    public static void markSeenWithError(String str, Throwable th) {
        INSTANCE.getClass();
        HashSet set = ConstantSets.entries;
        if (!set.contains(str)) {
            set.add(str);
        }
    }

    public static void ensureLoaded() {
        INSTANCE.getClass();
    }
}
