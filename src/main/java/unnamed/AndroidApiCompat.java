package unnamed;

import android.os.LocaleList;

/**
 * Calls of platform API from N (24) on, kept apart so that callers check the API level first.
 */
public final class AndroidApiCompat {
    public static boolean isLocaleListEmpty(final LocaleList list) {
        return list.isEmpty();
    }

    public static int getLocaleCount(final LocaleList list) {
        return list.size();
    }
}
