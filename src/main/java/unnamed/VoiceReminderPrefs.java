/*
 * Static accessors for voice reminder settings kept in the multi-process preferences named
 * voice_reminder_global. They cover an interval code under "as", keyword and phone number string
 * lists, and an optional locale tag. Each accessor fetches the preferences fresh through getPrefs.
 * The static initializer also builds a ProfileStorage over the same name, so the app instance must
 * exist when the class loads.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.util.MultiProcessPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

public final class VoiceReminderPrefs {

    public static final VoiceReminderPrefs INSTANCE = new VoiceReminderPrefs();

    public static final String GLOBAL_PREFS_NAME = "voice_reminder_global";
    public static final ProfileStorage globalPrefs;

    static {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        globalPrefs = new ProfileStorage(app, GLOBAL_PREFS_NAME);
    }

    public static int getReminderInterval() {
        int storedValue = getStoredCount();
        return mapIntervalCode(storedValue);
    }

    public static int getStoredCount() {
        MultiProcessPreferencesProvider.ProcessPrefs prefs = getPrefs();
        JsonPrefs localStore = prefs.delegate;
        // 5 is the result when the key is missing or the query throws or returns no cursor.
        int count = 5;
        if (localStore != null) {
            count = localStore.getInt(5, "as");
        } else {
            // Without a local store the value is read through the content provider
            try {
                Cursor cursor = prefs.context.getContentResolver().query(
                        MultiProcessPreferencesProvider.buildUri(prefs.prefsName, "as", "i"), null, null, null, null);
                if (cursor != null) {
                    // An empty cursor also yields the default 5.
                    int value = cursor.moveToFirst() ? cursor.getInt(0) : 5;
                    cursor.close();
                    count = value;
                }
            } catch (Throwable e) {
            }
        }
        return count;
    }

    public static ArrayList getKeywords() {
        // An absent "kws" entry yields the supplied empty list.
        return (ArrayList) getPrefs().getStringList("kws", new ArrayList<>());
    }

    /**
     * Example: the default code 5 maps to 5 and code 3 maps to 1, while 1 or any other unlisted
     * code maps to 13.
     */
    public static int mapIntervalCode(int code) {
        switch (code) {
            case 0:
                return 2;
            case 2:
                return 6;
            case 3:
                return 1;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                return 13;
        }
    }

    public static ArrayList getPhoneNumbers() {
        return (ArrayList) getPrefs().getStringList("pns", new ArrayList<>());
    }

    public static MultiProcessPreferencesProvider.ProcessPrefs getPrefs() {
        return MultiProcessPreferencesManager.getProcessPreferences((CoreApp) BaseApp.getInstance(), GLOBAL_PREFS_NAME);
    }


    public static Locale getLocale() {
        String stored = getPrefs().getString("loc");
        // An absent or empty "loc" value falls back to the current app locale instead of being
        // parsed.
        if (TextUtils.isEmpty(stored)) {
            return AppLocale.getCurrentLocale();
        } else {
            return AppUtils.parseLocale(stored);
        }
    }
}
