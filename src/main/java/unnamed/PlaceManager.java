/*
 * Keeps saved places in memory by long id and writes them back to a ProfileStorage named
 * "place_mgr". Holder's static initializer builds the single instance: it reads the next id under
 * "npid" and the id list under "pids", then parses each place from its own "p"+id entry. remove
 * only edits the in-memory map, so changes persist once save rewrites every entry.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.collection.LongObjectMap;
import androidx.collection.MutableLongObjectMap;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.ArrayList;

import org.json.JSONObject;

public final class PlaceManager {

    /**
     * Next id to hand out; remove rolls it back only when the removed id is the newest, e.g.
     * nextId 5 and removing id 4 gives 4, while removing id 2 leaves 5.
     */
    public long nextId;
    public ProfileStorage store;
    public MutableLongObjectMap<Place> places;

    /**
     * Shared buffer for keyOf, created only in Holder's static initializer, so keyOf needs Holder
     * loaded first or keyBuilder is still null.
     */
    public static StringBuilder keyBuilder;
    public static String keyOf(long id) {
        keyBuilder.setLength(0);
        keyBuilder.append("p").append(id);
        return keyBuilder.toString();
    }

    /**
     * Checks whether the device has location hardware and location is available.
     *
     * @return true or false.
     */
    public static boolean isSupported(Context ctx) {
        return ctx.getApplicationContext().getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_LOCATION)
            && LocationUtil.getPlayServicesStatus(ctx) == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }

    public static final class Holder {
        public static final PlaceManager instance;
        static {
            PlaceManager m = new PlaceManager();
            CoreApp app = (CoreApp) BaseApp.getInstance();

            keyBuilder = new StringBuilder(32);
            m.store = new ProfileStorage(app, "place_mgr");
            m.nextId = m.store.getLong(1L, "npid");
            MutableLongObjectMap<Place> places = new MutableLongObjectMap<>();
            ArrayList<Long> ids = new ArrayList<>();
            m.store.readLongList("pids", ids);
            if (ids.size() > 0) {
                for (long id : ids) {
                    ProfileStorage store = m.store;
                    String key = keyOf(id);
                    store.awaitLoaded();
                    JSONObject j;
                    synchronized (store.lock) {
                        j = store.json.optJSONObject(key);
                    }
                    // Ids with no stored object, or whose JSON Place.fromJson turns into null, are
                    // skipped, so places may hold fewer entries than "pids" lists.
                    if (j != null) {
                        Place p = Place.fromJson(j);
                        if (p != null) {
                            places.put(id, p);
                        }
                    }
                }
            }
            m.places = places;

            instance = m;
        }
    }

    public final boolean remove(long id) {
        Place p = places.get(id);
        if (p != null) {
            places.remove(id);
            if (id == (nextId - 1)) {
                nextId--;
            }
            return true;
        } else {
            return false;
        }
    }

    public final void save() {
        ProfileStorage store = this.store;
        JsonPrefs.Editor editor = store.new Editor();
        // The editor is cleared and every entry written again; with no places, no "pids" list is
        // put and only "npid" follows.
        editor.clear();
        int size = places.getSize();
        if (size > 0) {
            ArrayList<Long> ids = new ArrayList<>(size);
            LongObjectMap<Place> _places = this.places;
            long[] table = _places.keys;
            Object[] values = _places.values;
            long[] metadata = _places.metadata;
            int last = metadata.length - 2;
            // Walk the map's slot groups: each metadata word covers 8 slots,
            // and a slot byte below 0x80 marks a used entry.
            if (last >= 0) {
                long tmp = -9187201950435737472L;
                int i = 0;
                while (true) {
                    long w = metadata[i];
                    long b = w & 0x8080808080808080L;
                    if ((~w << 7 & b) != tmp) {
                        // Groups before the last scan all 8 slots; for the last, i - last is 0, ~0
                        // is -1 and -1 >>> 31 is 1, so n is 7 and the loop breaks below.
                        int n = 8 - (~(i - last) >>> 31);
                        int shift = 0;
                        for (int j = 0; j < n; j++) {
                            if (((w >> shift) & 0xFF) < 128) {
                                int idx = (i << 3) + j;
                                long id = table[idx];
                                JSONObject json = ((Place) values[idx]).toJson();
                                // Places whose toJson gives null are neither written nor listed in
                                // ids, so they are gone after the next load.
                                if (json != null) {
                                    editor.putObject(json, keyOf(id));
                                    ids.add(id);
                                }
                            }
                            shift += 8;
                        }
                        if (n != 8) {
                            break;
                        }
                    }
                    if (i == last) {
                        break;
                    }
                    i++;
                }
            }
            editor.putList("pids", ids);
        }
        editor.putLong(nextId, "npid");
        editor.apply();
    }
}
