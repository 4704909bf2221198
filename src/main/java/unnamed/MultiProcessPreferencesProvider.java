/*
 * Shares preference stores across processes through a content provider. A ProcessPrefs whose
 * process status matches the provider's reads and writes a local JsonPrefs directly. Otherwise it
 * sends gets and commits as ContentResolver calls on four-segment URIs. The provider side parses
 * those URIs and picks a JsonPrefs or an Android SharedPreferences store from the first segment.
 * It then serves query, insert and delete. registerAuthority, setAuthority or attachInfo must set
 * an authority before buildUri or any provider operation can work. The static state is read and
 * written under the class lock.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArraySet;
import androidx.collection.MutableScatterMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class MultiProcessPreferencesProvider extends ContentProvider {
    /**
     * Built once by ensureInitialized from the authority. It stays null until an authority exists.
     */
    public static Uri baseUri = null;
    /**
     * Maps every four-segment path under the authority to code 65536. Every provider operation
     * rejects other codes.
     */
    public static UriMatcher uriMatcher = null;
    /**
     * Set once by setAuthority. The first non-empty value wins for the life of the process.
     */
    public static String authority = null;
    /**
     * Whether the provider runs in the package's main process. Each ProcessPrefs compares it with
     * its own process status to choose between direct access and going through the provider.
     */
    public static boolean authorityIsMainProcess = true;
    /**
     * Holds ProcessUtils.isMainProcess for the current process. It is computed lazily by the first
     * ProcessPrefs construction and is null until then.
     */
    public static Boolean multiProcessEnabled = null;

    /**
     * One ProcessPrefs per store name, so getInstance hands out a single shared object for each
     * name.
     */
    public static MutableScatterMap<String, ProcessPrefs> instanceCache = null;

    /**
     * Builds the local JsonPrefs for a store name. It is called only when the process statuses
     * match.
     */
    public interface PrefsFactory {
        JsonPrefs create(Context context, String prefsName);
    }

    /**
     * Handle to one named store. delegate is non-null exactly when this process accesses the store
     * directly, and every read and write branches on it.
     */
    public static final class ProcessPrefs {
        public final Context context;
        public final String prefsName;
        public final JsonPrefs delegate;

        public ProcessPrefs(Context context, String prefsName, PrefsFactory factory) {
            Boolean mpe = multiProcessEnabled;
            Boolean enabled;
            // The process status is read or computed under the class lock, so concurrent
            // constructions agree on one value.
            synchronized (MultiProcessPreferencesProvider.class) {
                if (multiProcessEnabled == null) {
                    multiProcessEnabled = ProcessUtils.isMainProcess(context);
                }
                enabled = multiProcessEnabled;
            }
            boolean isMainProcess = enabled;
            this.context = context;
            this.prefsName = prefsName;

            // Equal statuses, for example both main, mean caller and provider share a process and
            // the factory store is used. Otherwise delegate stays null, and all access goes
            // through the content resolver.
            if (isMainProcess == authorityIsMainProcess) {
                this.delegate = factory.create(context, prefsName);
            } else {
                this.delegate = null;
            }
        }

        /**
         * Collects writes for one store. With a local store they go straight into a JsonPrefs
         * editor. Without one they go into pendingValues, which are shipped on commit.
         */
        public static final class BatchWriter {
            public final ProcessPrefs prefs;
            public final JsonPrefs.Editor delegate;
            public final ContentValues pendingValues;

            public BatchWriter(ProcessPrefs prefs) {
                this.prefs = prefs;
                JsonPrefs store = prefs.delegate;
                if (store != null) {
                    this.delegate = store.new Editor();
                    this.pendingValues = null;
                } else {
                    this.delegate = null;
                    this.pendingValues = new ContentValues();
                }
            }

            public final void putString(String key, String value) {
                if (delegate != null) {
                    delegate.putObject(value, key);
                } else {
                    // Fills the pending map while holding the owning ProcessPrefs' lock.
                    synchronized (prefs) {
                        pendingValues.put(key, value);
                    }
                }
            }

            /**
             * Stores the list as a JSON array string under the key. A null list becomes "[]",
             * which getStringList reads back as no items.
             */
            public final void putStringList(String key, ArrayList<String> list) {
                JSONArray jsonArray = new JSONArray();
                if (list != null) {
                    Iterator<String> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        jsonArray.put(iterator.next());
                    }
                }
                putString(key, jsonArray.toString());
            }

            public final void putBoolean(String key, boolean value) {
                if (delegate != null) {
                    delegate.putBoolean(key, value);
                } else {
                    synchronized (prefs) {
                        pendingValues.put(key, Boolean.valueOf(value));
                    }
                }
            }

            /**
             * Local writes are applied through the JsonPrefs editor. Remote writes are handed with
             * this writer to a background SettingsFlushTask. Either way, a change notification is
             * then sent for the store's URI built with key "key" and type "cec".
             */
            public final void commit() {
                if (delegate != null) {
                    delegate.apply();
                } else {
                    TaskRunner.runOnBackground(new SettingsFlushTask(this));
                }
                ProcessPrefs target = prefs;
                target.context.getContentResolver().notifyChange(
                    buildUri(target.prefsName, "key", "cec"), null
                );
            }
        }

        /**
         * Remote path: queries the provider with type "s" and reads column 0 of the first row. A
         * missing key gives an empty cursor and null. Any exception during the query is swallowed
         * and also yields null.
         */
        public final String getString(String key) {
            if (delegate != null) {
                return delegate.getString(key, null);
            }

            String result = null;
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(
                    buildUri(prefsName, key, "s"),
                    null, null, null, null
                );

                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable t) {
                // Ignore
            }

            return result;
        }

        /**
         * Appends the decoded items to the caller's list and returns that same list. When the key
         * is absent it returns null and leaves the list untouched. Malformed JSON fails in the
         * JSONArray constructor, so the list comes back unchanged.
         */
        public final Collection<String> getStringList(String key, ArrayList<String> list) {
            String jsonStr = getString(key);
            if (jsonStr == null) {
                return null;
            }

            try {
                JSONArray array = new JSONArray(jsonStr);
                for (int i = 0, len = array.length(); i < len; ++i) {
                    list.add(array.optString(i));
                }
            } catch (JSONException ignored) {
            }

            return list;
        }

        /**
         * Remote path uses type "b". The provider sends 1 or 0, so any non-zero int reads as true.
         * The default is returned when the key is missing or the query fails.
         */
        public final boolean getBoolean(String key, boolean defaultValue) {
            if (delegate != null) {
                return delegate.getBoolean(key, defaultValue);
            }

            boolean result = defaultValue;
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(buildUri(
                    prefsName, key, "b"),
                    null, null, null, null
                );

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        result = cursor.getInt(0) != 0;
                    }
                    cursor.close();
                }
            } catch (Throwable t) {
                // Ignore
            }

            return result;
        }
    }

    /**
     * Derives the authority by appending ".MultiProcessPreferencesProvider" to the package name,
     * so package a.b gives a.b.MultiProcessPreferencesProvider. It then asks the package manager
     * which process hosts that provider. The provider counts as main-process unless it resolves to
     * a process whose name differs from the package name. A null context, package name or package
     * manager returns silently.
     */
    public static void registerAuthority(Context context) {
        synchronized (MultiProcessPreferencesProvider.class) {
            if (context == null) {
                return;
            }
            String packageName = context.getPackageName();
            if (packageName == null) {
                return;
            }

            String authority = packageName + ".MultiProcessPreferencesProvider";
            PackageManager manager = InstallTimeUtils.getPackageManager(context);
            if (manager == null) {
                return;
            }

            boolean isMainProcess = true;
            ProviderInfo info = manager.resolveContentProvider(authority, 0);
            if (info != null && !info.processName.equals(packageName)) {
                isMainProcess = false;
            }

            setAuthority(authority, isMainProcess);
        }
    }

    /**
     * Only the first non-empty authority is kept. A later call with the same value changes
     * nothing, and one with a different value is ignored, so authorityIsMainProcess also keeps its
     * first value.
     */
    public static void setAuthority(final String newAuthority, final boolean isMainProcess) {
        synchronized (MultiProcessPreferencesProvider.class) {
            if (TextUtils.isEmpty(newAuthority)) {
                return;
            }

            if (authority != null && !newAuthority.equals(authority)) {
                return;
            }

            if (authority == null) {
                authority = newAuthority;
                authorityIsMainProcess = isMainProcess;
            }
        }
    }

    /**
     * Inverse of stringSetToBytes: decodes UTF-8 JSON-array bytes into a set, collapsing duplicate
     * items. Null or unparsable input returns an empty set.
     */
    public static ArraySet<String> bytesToStringSet(byte[] bytes) {
        ArraySet<String> result = new ArraySet<>();

        try {
            String jsonStr = new String(bytes, "UTF-8");
            JSONArray array = new JSONArray(jsonStr);
            int len = array.length();

            for (int i = 0; i < len; ++i) {
                result.add(array.optString(i));
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Encodes the set as a UTF-8 JSON array in the set's iteration order; for example, a set of
     * "a" and "b" becomes the bytes of ["a","b"]. A null set gives null.
     */
    public static byte[] stringSetToBytes(Set<String> set) {
        if (set == null) {
            return null;
        }

        JSONArray array = new JSONArray();
        for (String item : set) {
            array.put(item);
        }

        try {
            return array.toString().getBytes("UTF-8");
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Returns the cached ProcessPrefs for the name, creating it with the application context on
     * first use. A null or empty name returns null. Lookup and insert run under the class lock, so
     * one name never gets two objects. Once a name is cached, the factory passed by later calls is
     * ignored.
     */
    public static ProcessPrefs getInstance(Context context, String name, PrefsFactory factory) {
        synchronized (MultiProcessPreferencesProvider.class) {
            if (!TextUtils.isEmpty(name)) {
                if (instanceCache == null) {
                    instanceCache = new MutableScatterMap<>();
                } else {
                    ProcessPrefs prefs = instanceCache.get(name);
                    if (prefs != null) {
                        return prefs;
                    }
                }

                ProcessPrefs prefs = new ProcessPrefs(
                    context.getApplicationContext(), name, factory
                );
                instanceCache.set(name, prefs);
                return prefs;
            }
        }

        return null;
    }

    // content://<authority>/j/<prefs_name>/<key>/<type>
    public static Uri buildUri(String prefsName, String key, String type) {
        // Calls ensureInitialized so that baseUri exists, which requires the authority to be set
        // already. The fixed "j" segment makes the provider resolve these URIs to JsonPrefs
        // stores. The type segment selects the query operation, such as "s" for string, "b" for
        // boolean or "c" for contains.
        synchronized (MultiProcessPreferencesProvider.class) {
            ensureInitialized();
            return baseUri.buildUpon()
                .appendPath("j")
                .appendPath(prefsName)
                .appendPath(key)
                .appendPath(type)
                .build();
        }
    }

    // Large value sets are sent in chunks of about 100000 characters/bytes.
    public static void bulkInsert(
        ContentResolver resolver, Uri uri, ContentValues values
    ) {
        // Fifty or fewer values go out as a single insert.
        if (values.size() <= 50) {
            resolver.insert(uri, values);
            return;
        }

        // Counts String lengths and byte[] sizes. For example, three 40000-character strings are
        // sent together once the running total reaches 120000.
        final int chunkThreshold = 100000;
        ContentValues chunk = new ContentValues(100);

        int chunkSize = 0;
        Iterator<Map.Entry<String, Object>> iterator = values.valueSet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            if (entry == null) {
                continue;
            }
            Object value = entry.getValue();
            int dataSize;
            if (value instanceof String) {
                dataSize = ((String) value).length();
                chunk.put(entry.getKey(), (String) value);
            } else if (value instanceof byte[]) {
                byte[] value2 = (byte[]) value;
                dataSize = value2.length;
                chunk.put(entry.getKey(), value2);
            } else {
                continue;
            }

            if (dataSize >= chunkThreshold) {
                String oversizedKey = entry.getKey();
            }

            chunkSize += dataSize;
            // Each String or byte[] entry is removed from the caller's values, so the caller's
            // object is changed by this call.
            iterator.remove();
            if (chunkSize >= chunkThreshold) {
                resolver.insert(uri, chunk);
                chunk.clear();
                chunkSize = 0;
            }
        }

        // Sends the last, partly filled chunk.
        if (chunk.size() > 0) {
            resolver.insert(uri, chunk);
            chunk.clear();
        }
        // Entries of other types, such as Boolean, Long or null, were skipped by the loop and are
        // still in values. They go out together in this final insert.
        if (values.size() > 0) {
            resolver.insert(uri, values);
        }
    }

    @Override
    public final void attachInfo(Context context, ProviderInfo info) {
        // If no authority is set yet, records the one from the provider info. The provider counts
        // as main-process when its process name equals the package name. Null arguments return
        // early.
        if (context == null || info == null) {
            return;
        }

        if (authority == null) {
            setAuthority(
                info.authority,
                info.processName.equals(context.getPackageName())
            );
        }
        super.attachInfo(context, info);
    }

    @Override
    public final boolean onCreate() {
        // Nothing to prepare: stores are resolved per request, and the URI matcher is built
        // lazily.
        return true;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        // Clears every key of the store named in the URI and reports 1. Returns 0 for an unmatched
        // URI, an unresolvable store or an unknown store type.
        ensureInitialized();
        int match;

        synchronized (MultiProcessPreferencesProvider.class) {
            match = uriMatcher.match(uri);
        }

        // 65536 is the code ensureInitialized registers for four-segment paths. Any other result
        // means the URI does not address a store.
        if (match != 65536) {
            return 0;
        }

        Object store = resolveStore(uri);
        if (store == null) {
            return 0;
        }

        if (store instanceof SharedPreferences) {
            SharedPreferences.Editor editor = ((SharedPreferences) store).edit();
            editor.clear();
            PrefsEditorUtil.applyEdits(editor);
            return 1;
        }

        if (store instanceof JsonPrefs) {
            JsonPrefs.Editor jtor = ((JsonPrefs) store).new Editor();
            jtor.clear();
            jtor.apply();
            return 1;
        }

        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        // Returns the same MIME type for every URI, built from the current authority.
        return "vnd.android.cursor.item/vnd." + getAuthority() + ".item";
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        ensureInitialized();
        int match;

        synchronized (MultiProcessPreferencesProvider.class) {
            match = uriMatcher.match(uri);
        }

        if (match != 65536) {
            return null;
        }

        Object store = resolveStore(uri);
        if (store == null) {
            return null;
        }

        // SharedPreferences path: null removes the key, and byte[] is decoded as a JSON string
        // set. String, Boolean, Long, Integer and Float map to their typed puts. Any other type,
        // Double included, returns before apply and discards the whole batch.
        if (store instanceof SharedPreferences) {
            SharedPreferences.Editor editor = ((SharedPreferences) store).edit();

            if (values != null) {
                for (Map.Entry<String, Object> entry : values.valueSet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    if (value == null) {
                        editor.remove(key);
                        continue;
                    }

                    if (value instanceof String) {
                        editor.putString(key, (String) value);
                        continue;
                    }

                    if (value instanceof byte[]) {
                        editor.putStringSet(key, bytesToStringSet((byte[]) value));
                        continue;
                    }

                    if (value instanceof Boolean) {
                        editor.putBoolean(key, (boolean) value);
                        continue;
                    }

                    if (value instanceof Long) {
                        editor.putLong(key, (long) value);
                        continue;
                    }

                    if (value instanceof Integer) {
                        editor.putInt(key, (int) value);
                        continue;
                    }

                    if (value instanceof Float) {
                        editor.putFloat(key, (float) value);
                        continue;
                    }

                    return null;
                }
            }

            // Applied once after all entries, so the batch lands as a single edit.
            PrefsEditorUtil.applyEdits(editor);
            return null;
        }

        // The JsonPrefs path takes Double where the other path takes Float, and stores byte[] sets
        // as lists. Here too an unsupported type abandons the batch without applying it.
        if (store instanceof JsonPrefs) {
            JsonPrefs.Editor jtor = ((JsonPrefs) store).new Editor();

            if (values != null) {
                for (Map.Entry<String, Object> entry : values.valueSet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    if (value == null) {
                        jtor.remove(key);
                        continue;
                    }

                    if (value instanceof String) {
                        jtor.putObject((String) value, key);

                        continue;
                    }

                    if (value instanceof Boolean) {
                        jtor.putValue(value, key);
                        continue;
                    }

                    if (value instanceof Long) {
                        jtor.putValue(value, key);
                        continue;
                    }

                    if (value instanceof Integer) {
                        jtor.putValue(value, key);
                        continue;
                    }

                    if (value instanceof Double) {
                        jtor.putValue(value, key);
                        continue;
                    }

                    if (value instanceof byte[]) {
                        jtor.putList(key, bytesToStringSet((byte[]) value));
                        continue;
                    }

                    return null;
                }
            }

            jtor.apply();
        }

        // Every path returns null, so callers get no row URI back.
        return null;
    }

    @Override
    public final int update(
        Uri uri, ContentValues values, String selection,
        String[] selectionArgs
    ) {
        // Updates are not handled here; writes go through insert.
        return 0;
    }

    @Override
    public final Cursor query(
        Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder
    ) {
        ensureInitialized();
        int match;

        synchronized (MultiProcessPreferencesProvider.class) {
            match = uriMatcher.match(uri);
        }

        if (match != 65536) {
            return null;
        }

        // At least four segments are needed: the store name is at index 1, the key at index 2 and
        // the operation letter at index 3.
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.size() < 4) {
            return null;
        }

        String key = uri.getPathSegments().get(2);
        String op = uri.getPathSegments().get(3);
        // The single column is named after the key. A missing store or key leaves the cursor
        // empty, which the ProcessPrefs getters read as absent.
        MatrixCursor cursor = new MatrixCursor(new String[]{key});

        Object store = resolveStore(uri);
        if (store == null) {
            return cursor;
        }

        if (store instanceof SharedPreferences) {
            SharedPreferences sp = (SharedPreferences) store;

            // "c" and "k" are answered whether or not the key exists: "c" gives 1 or 0, and "k"
            // gives all key names as JSON-array bytes. The typed reads below add a row only for an
            // existing key, so a stored false and a missing boolean stay distinguishable.
            if ("c".equals(op)) {
                cursor.newRow().add(sp.contains(key) ? 1 : 0);
            } else if ("k".equals(op)) {
                cursor.newRow().add(stringSetToBytes(sp.getAll().keySet()));
            } else if (sp.contains(key)) {
                Object value;

                if ("s".equals(op)) {
                    value = sp.getString(key, null);
                } else if ("e".equals(op)) {
                    value = stringSetToBytes(sp.getStringSet(key, null));
                } else if ("b".equals(op)) {
                    // Booleans travel as 1 or 0 because the Cursor API has no boolean getter.
                    value = sp.getBoolean(key, false) ? 1 : 0;
                } else if ("l".equals(op)) {
                    value = sp.getLong(key, 0L);
                } else if ("i".equals(op)) {
                    value = sp.getInt(key, 0);
                } else if ("f".equals(op)) {
                    value = sp.getFloat(key, 0f);
                } else {
                    // An unknown operation letter returns an empty cursor.
                    return cursor;
                }

                cursor.newRow().add(value);
            }
        } else if (store instanceof JsonPrefs) {
            // Uses the same protocol as the SharedPreferences branch, except that "d" reads a
            // double where that branch has "f" for float. "e" also gathers the list into a set,
            // which drops duplicate items.
            JsonPrefs jp = (JsonPrefs) store;

            if ("c".equals(op)) {
                cursor.newRow().add(jp.contains(key) ? 1 : 0);
            } else if ("k".equals(op)) {
                cursor.newRow().add(stringSetToBytes(jp.keySet()));
            } else if (jp.contains(key)) {
                Object value;

                if ("s".equals(op)) {
                    value = jp.getString(key, null);
                } else if ("e".equals(op)) {
                    ArraySet<String> items = new ArraySet<>();
                    jp.readStringList(key, items);
                    value = stringSetToBytes(items);
                } else if ("b".equals(op)) {
                    value = jp.getBoolean(key, false) ? 1 : 0;
                } else if ("l".equals(op)) {
                    value = jp.getLong(0L, key);
                } else if ("i".equals(op)) {
                    value = jp.getInt(0, key);
                } else if ("d".equals(op)) {
                    value = jp.getDouble(key, 0d);
                } else {
                    return cursor;
                }

                cursor.newRow().add(value);
            }
        }

        return cursor;
    }

    public JsonPrefs getJprefStore(String prefsName) {
        // Gets the JsonPrefs for the name from CacheRegistry under "jpref", using the provider's
        // context.
        return CacheRegistry.getOrCreate(getContext(), "jpref", prefsName);
    }

    /**
     * Segment 0 chooses the store kind: "j" means a JsonPrefs, and anything else means the private
     * SharedPreferences file of that name. It needs exactly four segments and a non-empty name,
     * otherwise it returns null.
     */
    public final Object resolveStore(Uri uri) {
        if (uri == null) {
            return null;
        }

        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.size() != 4) {
            return null;
        }

        String prefsName = segments.get(1);
        if (TextUtils.isEmpty(prefsName)) {
            return null;
        }

        if ("j".equals(segments.get(0))) {
            return getJprefStore(prefsName);
        }

        return getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Builds the matcher and the base URI once, on the first call after an authority exists.
     * Before that it returns and leaves both null.
     */
    public static void ensureInitialized() {
        synchronized (MultiProcessPreferencesProvider.class) {
            if (baseUri == null) {
                String authority = getAuthority();
                if (authority == null) {
                    return;
                }

                uriMatcher = new UriMatcher(-1);
                // "*" matches one segment of any text, so this pattern accepts exactly four
                // segments, such as j/p/x/s. Unmatched URIs get -1, the root code given above.
                uriMatcher.addURI(authority, "*/*/*/*", 65536);

                baseUri = Uri.parse("content://" + authority);
            }
        }
    }

    public static String getAuthority() {
        synchronized (MultiProcessPreferencesProvider.class) {
            // Read under the class lock, so it sees the value setAuthority stored.
            return authority != null ? authority : null;
        }
    }
}
