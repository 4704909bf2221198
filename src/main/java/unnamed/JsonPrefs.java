/*
 * Key-value settings held in one JSONObject on top of a JsonFileStore. The constructor posts a
 * JsonPrefsLoader through TaskRunner.runOnMain, and every reader first blocks in awaitLoaded until
 * json is non-null, then reads it while holding lock. Writes go through the inner Editor, which
 * collects puts, removals and a clear in its own pending map. json is changed only in apply, which
 * merges those changes under both locks and passes json to saveInBackground.
 */
package unnamed;

import android.content.Context;

import androidx.collection.ArraySet;
import androidx.collection.MutableScatterMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.functions.Function2;

public class JsonPrefs extends JsonFileStore {

    public JSONObject json;
    /**
     * Monitor for the awaitLoaded loop. It is separate from lock, so a thread waiting for the load
     * never holds the lock that guards json's contents.
     */
    public final Object loadLock = new Object();

    /**
     * Guards every read and write of json's contents. Editor.apply takes this lock after the
     * editor's own lock.
     */
    public final Object lock;

    {
        Object obj = new Object();
        this.lock = obj;
    }

    public JsonPrefs(Context context, String path, String fileName) {
        super(context, path, fileName);
        // Loading is only scheduled here, so a getter called right after construction waits in
        // awaitLoaded until json is set.
        TaskRunner.runOnMain(new JsonPrefsLoader(this));
    }

    // Blocks until the JSON content has been loaded.
    public final void awaitLoaded() {
        // The fast path skips the monitor once json is set. Each wait times out after 100 ms and
        // the condition is checked again, so the loop ends even if nothing notifies loadLock. An
        // interrupt is swallowed and the wait continues.
        if (this.json == null) {
            Object loadLock = this.loadLock;
            synchronized (loadLock) {
                while (this.json == null) {
                    try {
                        loadLock.wait(100L);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    }

    public final String getString(String key, String defaultValue) {
        String opt;
        awaitLoaded();
        Object obj = this.lock;
        synchronized (obj) {
            opt = this.json.optString(key, defaultValue);
        }
        return opt;
    }

    /**
     * Parameters are (default, key), the reverse order of getString and getDouble; getLong follows
     * the same order.
     */
    public final int getInt(int defaultValue, String key) {
        int opt;
        awaitLoaded();
        Object obj = this.lock;
        synchronized (obj) {
            // optInt returns defaultValue when the key is missing or its value cannot be read as a
            // number.
            opt = this.json.optInt(key, defaultValue);
        }
        return opt;
    }

    public final long getLong(long defaultValue, String key) {
        long opt;
        awaitLoaded();
        Object obj = this.lock;
        synchronized (obj) {
            opt = this.json.optLong(key, defaultValue);
        }
        return opt;
    }

    public final double getDouble(String key, double defaultValue) {
        double d;
        awaitLoaded();
        Object obj = this.lock;
        synchronized (obj) {
            d = this.json.optDouble(key, defaultValue);
        }
        return d;
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        boolean opt;
        awaitLoaded();
        Object obj = this.lock;
        synchronized (obj) {
            opt = this.json.optBoolean(key, defaultValue);
        }
        return opt;
    }

    public final boolean contains(String key) {
        boolean z;
        awaitLoaded();
        Object obj = this.lock;
        synchronized (obj) {
            z = this.json.has(key);
        }
        return z;
    }

    public final JSONArray getJsonArray(String key) {
        JSONArray optJSONArray;
        awaitLoaded();
        Object obj = this.lock;
        synchronized (obj) {
            // Returns null when the key is missing or its value is not an array.
            optJSONArray = this.json.optJSONArray(key);
        }
        return optJSONArray;
    }

    public final ArraySet keySet() {
        ArraySet arraySet;
        awaitLoaded();
        Object obj = this.lock;
        synchronized (obj) {
            // size() calls awaitLoaded again and takes lock again, which is fine because Java
            // monitors are reentrant. Its result is used only as the initial capacity.
            arraySet = new ArraySet(size());
            JSONObject jSONObject = this.json;
            Iterator<String> keys = jSONObject.keys();
            while (keys.hasNext()) {
                arraySet.add(keys.next());
            }
        }
        return arraySet;
    }

    public final int size() {
        int length;
        awaitLoaded();
        Object obj = this.lock;
        synchronized (obj) {
            length = this.json.length();
        }
        return length;
    }

    public final void readIntList(ArrayList outList) {
        awaitLoaded();
        Object obj = this.lock;
        synchronized (obj) {
            JSONObject jSONObject = this.json;
            // The key is fixed to "d". Values are appended to outList without clearing it. A
            // missing key or a non-array value adds nothing, and an element that is not numeric is
            // added as 0.
            JSONArray optJSONArray = jSONObject.optJSONArray("d");
            if (optJSONArray != null) {
                int length = optJSONArray.length();
                for (int i = 0; i < length; i++) {
                    outList.add(Integer.valueOf(optJSONArray.optInt(i, 0)));
                }
            }
        }
    }

    public final void readStringList(String key, Collection outList) {
        awaitLoaded();
        Object obj = this.lock;
        synchronized (obj) {
            JSONObject jSONObject = this.json;
            // Appends to the caller's collection without clearing it. A missing key or a non-array
            // value leaves the collection unchanged.
            JSONArray optJSONArray = jSONObject.optJSONArray(key);
            if (optJSONArray != null) {
                int length = optJSONArray.length();
                for (int i = 0; i < length; i++) {
                    outList.add(optJSONArray.optString(i));
                }
            }
        }
    }

    public final void readLongList(String key, Collection outList) {
        awaitLoaded();
        Object obj = this.lock;
        synchronized (obj) {
            JSONObject jSONObject = this.json;
            JSONArray optJSONArray = jSONObject.optJSONArray(key);
            if (optJSONArray != null) {
                int length = optJSONArray.length();
                for (int i = 0; i < length; i++) {
                    // An element that is not numeric is added as 0L.
                    outList.add(Long.valueOf(optJSONArray.optLong(i, 0L)));
                }
            }
        }
    }

    /**
     * Buffers changes in pending until apply. A null value means "remove this key", and cleared
     * means "delete every existing key first". The editor has its own lock, so building an edit
     * does not block readers of JsonPrefs.
     */
    public final class Editor {
        public final Object lock;
        public boolean cleared;
        public final MutableScatterMap<String, Object> pending;

        {
            Object obj = new Object();
            this.lock = obj;
            this.pending = new MutableScatterMap<>();
            this.cleared = false;
        }

        public final void clear() {
            Object obj = this.lock;
            synchronized (obj) {
                // Only the flag is set and pending is kept. flush wipes json before applying
                // pending, so puts made before or after clear() both survive.
                this.cleared = true;
            }
        }

        public final void remove(String key) {
            Object obj = this.lock;
            synchronized (obj) {
                // null is the removal marker that the first pass of flush acts on.
                this.pending.set(key, null);
            }
        }

        public final void putBoolean(String str, boolean z) {
            Object obj = this.lock;
            synchronized (obj) {
                this.pending.set(str, Boolean.valueOf(z));
            }
        }

        public final void putInt(int i, String str) {
            Object obj = this.lock;
            synchronized (obj) {
                this.pending.set(str, Integer.valueOf(i));
            }
        }

        public final void putLong(long j, String str) {
            Object obj = this.lock;
            synchronized (obj) {
                this.pending.set(str, Long.valueOf(j));
            }
        }

        public final void putList(String key, Collection coll) {
            // The JSONArray is built from coll's elements at call time, so later changes to coll
            // are not saved. The lock is taken inside putObject.
            putObject(new JSONArray(coll), key);
        }

        public final void apply() {
            boolean nothingToSave;
            // A pending clear counts as a change even with no puts. Otherwise an empty pending map
            // means apply returns at once, without waiting for the load.
            if (this.cleared) {
                nothingToSave = false;
            } else {
                nothingToSave = this.pending.isEmpty();
            }
            if (nothingToSave) {
                return;
            }
            JsonPrefs.this.awaitLoaded();
            Object obj = this.lock;
            // Lock order is the editor lock, then JsonPrefs.lock. Code that takes both locks must
            // use the same order.
            synchronized (obj) {
                Object obj2 = JsonPrefs.this.lock;
                synchronized (obj2) {
                    flush();
                    JSONObject jSONObject = JsonPrefs.this.json;
                    // The whole json object is passed on only after flush has merged every pending
                    // change into it.
                    JsonPrefs.this.saveInBackground(jSONObject);
                }
            }
        }

        // Applies the pending clear, removals and puts to the JSON object.
        public final void flush() {
            // Every existing key is deleted through the keys() iterator before pending is applied.
            // The flag is then reset so the next flush does not wipe again.
            if (this.cleared) {
                JSONObject jSONObject = JsonPrefs.this.json;
                Iterator<String> keys = jSONObject.keys();
                while (keys.hasNext()) {
                    keys.next();
                    keys.remove();
                }
                this.cleared = false;
            }
            MutableScatterMap<String, Object> mutableScatterMap = this.pending;
            if (mutableScatterMap.getSize() <= 0) {
                return;
            }
            // Two passes over pending: removals first, then puts. pending holds one value per key,
            // so the passes never touch the same key. A failure on one key is reported through
            // BaseApp.reportException and the pass continues.
            mutableScatterMap.forEach(new Function2() {
                @Override
                public final Object invoke(Object obj, Object obj2) {
                    String str = (String) obj;
                    if (obj2 == null) {
                        try {
                            JSONObject jSONObject2 = JsonPrefs.Editor.this.getOuter().json;
                            jSONObject2.remove(str);
                        }
                        catch (Exception ex) {
                            String funTag = "remove(" + str + ")";
                            BaseApp.reportException(funTag, ex);
                        }
                    }
                    return null;
                }
            });
            mutableScatterMap.forEach(new Function2() {
                @Override
                public final Object invoke(Object obj, Object obj2) {
                    String str = (String) obj;
                    if (obj2 != null) {
                        try {
                            // JSONObject.put rejects non-finite doubles with a JSONException. Such
                            // a put is reported, and the key keeps whatever value json already
                            // had.
                            JsonPrefs.Editor.this.getOuter().json.put(str, obj2);
                        } catch (Exception e) {
                            String funTag = "put(" + str + "), Object";
                            BaseApp.reportException(funTag, e);
                        }
                    }
                    return null;
                }
            });
            // pending is emptied only after both passes, so the same editor can be reused for
            // later edits.
            mutableScatterMap.clear();
        }

        public final void putAccumulator(double value) {
            // Stores the value under the fixed key "lpf_acu".
            putValue(Double.valueOf(value), "lpf_acu");
        }

        public final void putValue(Object obj, String key) {
            Object obj2 = obj;
            // A Float is widened to Double, for example 0.1f becomes 0.10000000149011612. Values
            // of other types are stored as given.
            if (obj instanceof Float) {
                obj2 = Double.valueOf(((Float) obj).doubleValue());
            }
            Object obj3 = this.lock;
            synchronized (obj3) {
                this.pending.set(key, obj2);
            }
        }

        public final void putObject(Object obj, String key) {
            Object obj2 = this.lock;
            synchronized (obj2) {
                this.pending.set(key, obj);
            }
        }

        /**
         * Gives the anonymous Function2 passes in flush access to the enclosing JsonPrefs.
         */
        final JsonPrefs getOuter() {
            return JsonPrefs.this;
        }
    }
}
