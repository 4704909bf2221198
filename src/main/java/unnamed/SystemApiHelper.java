/*
 * Thin static pass-throughs to single platform and java.util calls: locale lists and configuration
 * locales, storage volumes and device-protected storage, user unlock state, notification grouping,
 * comparators, spliterators and priority queues. Each method forwards its arguments and returns
 * the result unchanged. None checks the platform version first, so callers must reach the newer
 * APIs only on devices that have them.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.service.notification.StatusBarNotification;

import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.Spliterator;
import java.util.Spliterators;

public final class SystemApiHelper {
    public static void setLocales(final Configuration configuration, final LocaleList localeList) {
        configuration.setLocales(localeList);
    }

    public static LocaleList getDefaultLocales() {
        return LocaleList.getDefault();
    }

    public static Comparator comparing(final java.util.function.Function keyExtractor, final Comparator keyComparator) {
        // Orders values by the key that keyExtractor returns, comparing those keys with
        // keyComparator.
        return Comparator.comparing(keyExtractor, keyComparator);
    }

    public static Spliterator spliterator(final Collection collection) {
        // Spliterators.spliterator reports SIZED and SUBSIZED on top of the given flags and binds
        // late to the collection.
        return Spliterators.spliterator(collection, 1296);
    }

    public static LocaleList getLocales(final Configuration configuration) {
        return configuration.getLocales();
    }

    public static Locale getFirstLocale(final LocaleList localeList) {
        return localeList.get(0);
    }

    public static LocaleList newLocaleList(final Locale[] array) {
        // LocaleList rejects null entries and duplicate locales with an exception.
        return new LocaleList(array);
    }

    public static Context createDeviceProtectedContext(final Context context) {
        // The returned context stores its files in device-protected storage, which is readable
        // before the user unlocks; see isUserUnlocked.
        return context.createDeviceProtectedStorageContext();
    }

    public static boolean isEmulated(final StorageVolume storageVolume) {
        return storageVolume.isEmulated();
    }

    public static PriorityQueue newPriorityQueue(final Comparator comparator) {
        // A null comparator makes the queue use natural ordering.
        return new PriorityQueue(comparator);
    }

    public static void noop() {
    }

    public static Locale getLocale(final LocaleList list, final int n) {
        return list.get(n);
    }

    public static String getUuid(final StorageVolume storageVolume) {
        return storageVolume.getUuid();
    }

    public static boolean isRemovable(final StorageVolume storageVolume) {
        return storageVolume.isRemovable();
    }

    public static Locale getTopLocale(final LocaleList list) {
        return list.get(0);
    }

    public static String getDescription(final StorageVolume storageVolume, final BaseApp app) {
        // BaseApp is passed as the Context that localizes the volume's description.
        return storageVolume.getDescription(app);
    }

    public static boolean isGroup(final StatusBarNotification statusBarNotification) {
        return statusBarNotification.isGroup();
    }

    public static boolean isUserUnlocked(final UserManager userManager) {
        return userManager.isUserUnlocked();
    }

    public static StorageVolume getPrimaryStorageVolume(final StorageManager storageManager) {
        return storageManager.getPrimaryStorageVolume();
    }
}
