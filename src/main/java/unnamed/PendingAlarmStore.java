/*
 * Keeps a process-wide set of pending alarm ids and persists it as a JSON array string under
 * "aids" in the private preferences "pa_mgr". cancelAll empties the in-memory set, reads back the
 * stored ids and rewrites the preferences. With location permission, it also asks BgPlaySrvc to
 * remove geofences for those ids.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.collection.MutableScatterSet;

import com.lorsaza.gphone.ap.srvc.BgPlaySrvc;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class PendingAlarmStore {
    /**
     * Shared through SingletonHolder.INSTANCE; the static saveIds always reads this instance's
     * set, whatever context it receives.
     */
    public final Set<String> alarmIds = new MutableScatterSet<String>().asMutableSet();

    public static final class SingletonHolder {
        public static final PendingAlarmStore INSTANCE = new PendingAlarmStore();
    }

    /**
     * The editor is finished by PrefsEditorUtil.applyEdits rather than by a commit or apply call here.
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveIds(final Context context) {
        final var prefs = context.getSharedPreferences("pa_mgr", Context.MODE_PRIVATE);
        final var editor = prefs.edit();

        Set<String> ids;
        var idList = ids = SingletonHolder.INSTANCE.alarmIds;
        if (!ids.isEmpty()) {
            final var iter = idList.iterator();
            final var arr = new JSONArray();
            while (iter.hasNext()) {
                final var id = iter.next();
                arr.put(id);
            }
            editor.putString("aids", arr.toString());
        } else {
            // Putting null for a key removes it from SharedPreferences, so an empty set leaves no
            // stored value.
            editor.putString("aids", null);
        }

        PrefsEditorUtil.applyEdits(editor);
    }

    public final void cancelAll(final Context context) {
        synchronized (this) {
            AppLog.logInfo(context, "cancel all p-alarms");

            // Clearing memory before saveIds makes that call remove the stored array, so a second
            // cancelAll finds no ids.
            alarmIds.clear();
            final var prefs = context.getSharedPreferences("pa_mgr", Context.MODE_PRIVATE);
            Set<String> ids = new MutableScatterSet<String>().asMutableSet();
            final Set<String> parsed = new MutableScatterSet<String>().asMutableSet();
            String arrayText = prefs.getString("aids", null);
            if (arrayText != null) {
                try {
                    final var arr = new JSONArray(arrayText);
                    final var size = arr.length();
                    // A malformed array keeps the items read before the failure; a stored "[]"
                    // yields no ids, and nothing is rewritten.
                    for (int i = 0; i < size; i++) {
                        final var item = arr.optString(i);
                        parsed.add(item);
                    }
                } catch (JSONException unused) {
                }
                ids = parsed;
            }

            if (ids.size() > 0) {
                saveIds(context);
                final var list = new ArrayList<String>(ids);
                // Without location permission the stored ids are still removed but no intent is
                // sent; with ["a", "b"] stored, the intent carries both under "gfrid".
                if (BgPlaySrvc.hasLocationPermission(context)) {
                    final var intent = new Intent(context, BgPlaySrvc.class);
                    intent.setAction(BgPlaySrvc.ACTION_REMOVE_GEOFENCES);
                    intent.putStringArrayListExtra("gfrid", list);
                    BgPlaySrvc.postIntent(intent);
                }
            }
        }
    }
}
