/*
 * Reads and writes typed values in an MMKV store, prefixing every key with "name:" when a name is
 * given. Reads decode straight from MMKV under the outer lock; a missing store or a failed decode
 * gives 0, false or null, and failures are logged. Writes are buffered in Editor's pending map
 * until commit, which holds the outer lock and then the editor lock. Inside those locks, flushTo
 * runs all removals first, then encodes each value by its runtime type, then clears the buffer.
 */
package unnamed;

import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;
import androidx.collection.MutableScatterMap;

import java.util.ArrayList;
import java.util.Set;

import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PrefixedStore {

    /**
     * May be null; reads then return defaults and commit returns false.
     */
    public final MmkvHandle store;
    public final String prefix;
    /**
     * Shared scratch buffer for key building, only touched under lock.
     */
    public final StringBuilder keyBuilder;

    public final Object lock = new Object();

    @AnyThread
    public PrefixedStore(MmkvHandle store, String name) {
        this.store = store;
        // A null or empty name means no prefix, so keys are used as given.
        if (TextUtils.isEmpty(name)) {
            prefix = null;
            keyBuilder = null;
        } else {
            prefix = name;
            keyBuilder = new StringBuilder();
        }
    }

    @AnyThread
    public final int getInt(String key) {
        if (store == null) {
            return 0;
        }
        int value = 0;
        synchronized (lock) {
            final String realKey = buildKey(key);
            try {
                // A missing key yields MMKV's default of 0; an exception is logged and 0 is
                // returned.
                value = store.mmkv.decodeInt(realKey);
            } catch (Throwable e) {
                store.logError("GetInt()", e);
            }
            return value;
        }
    }

    /**
     * Example: prefix "ui" and key "count" give "ui:count". The lock is reentrant, so callers that
     * already hold it can call this.
     */
    @AnyThread
    public final String buildKey(String key) {
        if (null != prefix) {
            synchronized (lock) {
                keyBuilder.setLength(0);
                return keyBuilder.append(prefix).append(':').append(key).toString();
            }
        }
        return key;
    }

    /**
     * Returns null when there is no store, the key is absent, the read throws, or the stored text
     * is not a JSON array.
     */
    @AnyThread
    @Nullable
    public final JSONArray getJsonArray(String key) {
        if (store != null) {
            synchronized (lock) {
                final String realKey = buildKey(key);
                String v;
                try {
                    v = store.mmkv.decodeString(realKey);
                } catch (Throwable e) {
                    store.logError("GetString()", e);
                    v = null;
                }
                if (null != v) {
                    try {
                        return new JSONArray(v);
                    } catch (JSONException ignored) {
                        // malformed JSON is treated as a missing value
                    }
                }
            }
        }
        return null;
    }

    @AnyThread
    public final long getLong(String key) {
        if (store == null) {
            return 0;
        }
        long value = 0L;
        synchronized (lock) {
            final String realKey = buildKey(key);
            try {
                value = store.mmkv.decodeLong(realKey);
            } catch (Throwable e) {
                store.logError("GetLong()", e);
            }
            return value;
        }
    }

    @AnyThread
    public final boolean getBoolean(String key) {
        if (store == null) {
            return false;
        }
        boolean value = false;
        synchronized (lock) {
            final String realKey = buildKey(key);
            try {
                value = store.mmkv.decodeBool(realKey);
            } catch (Throwable e) {
                store.logError("GetBoolean()", e);
            }
            return value;
        }
    }

    /**
     * Appends to the given list without clearing it; entries that cannot be read as a number are
     * added as 0 by optLong, and an absent array leaves the list unchanged.
     */
    @AnyThread
    public final void loadLongList(String key, ArrayList list) {
        final JSONArray jsonArray = getJsonArray(key);
        if (null != jsonArray) {
            final int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                list.add(Long.valueOf(jsonArray.optLong(i)));
            }
        }
    }

    @AnyThread
    public final class Editor {

        public final MutableScatterMap<String, Object> pending = new MutableScatterMap<>();

        public final Object lock = new Object();

        /**
         * The value comes before the key here, in putLong and in putObject, but after it in
         * putBoolean.
         */
        @AnyThread
        public final void putInt(int value, String key) {
            synchronized (lock) {
                pending.set(key, value);
            }
        }

        @AnyThread
        public final void putLong(long value, String key) {
            synchronized (lock) {
                pending.set(key, value);
            }
        }

        @AnyThread
        public final void putBoolean(String key, boolean value) {
            synchronized (lock) {
                pending.set(key, value);
            }
        }

        @AnyThread
        public final void putObject(Object value, String key) {
            synchronized (lock) {
                pending.set(key, value);
            }
        }

        /**
         * Stores a null marker; a later put of the same key replaces it before commit.
         */
        @AnyThread
        public final void remove(String key) {
            synchronized (lock) {
                pending.set(key, null);
            }
        }

        /**
         * An empty buffer returns true without touching the store, even a null one. With a null
         * store the buffer is kept and false is returned. The outer lock is taken before the
         * editor lock, so the prefix buffer and the pending map are both held while flushing. When
         * async is true, mmkv.async() is also called.
         */
        @AnyThread
        public final boolean commit(boolean async) {
            if (pending.isEmpty()) {
                return true;
            }
            if (store == null) {
                return false;
            }
            synchronized (PrefixedStore.this.lock) {
                synchronized (lock) {
                    flushTo(store);
                    if (async) {
                        try {
                            store.mmkv.async();
                        } catch (Throwable e) {
                            store.logError("Async()", e);
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Expects the caller to hold both locks, as commit does. Keys are prefixed here rather
         * than when put.
         */
        public final void flushTo(MmkvHandle store) {
            if (pending.getSize() <= 0) {
                return;
            }
            // a null value marks a key to be removed
            final ArrayList<String> keys = new ArrayList<>();
            pending.forEach(new Function2() {
                @Override
                public Object invoke(Object key, Object decor) {
                    final String name = (String) key;
                    if (decor == null) {
                        keys.add(buildKey(name));
                    }
                    return null;
                }
            });
            // All removals go to MMKV in one removeValuesForKeys call, before any writes.
            if (keys.size() > 0) {
                try {
                    // MMKV errors are logged by the inner catch; other exceptions are reported
                    // through BaseApp.
                    final String[] keyArray = keys.toArray(new String[0]);
                    try {
                        store.mmkv.removeValuesForKeys(keyArray);
                    } catch (Throwable e) {
                        store.logError("Remove(String[])", e);
                    }
                } catch (Exception e) {
                    BaseApp.reportException("remove keys(" + keys + ")", e);
                }
                keys.clear();
            }
            // The second pass writes non-null values, choosing the encoder by runtime type. A
            // value of any other type is not written.
            pending.forEach(new Function2() {
                @Override
                public Object invoke(Object key, Object value) {
                    final String name = (String) key;
                    if (value != null) {
                        final String realKey = buildKey(name);
                        try {
                            if (value instanceof Boolean) {
                                try {
                                    store.mmkv.encode(realKey, (boolean) value);
                                } catch (Throwable e) {
                                    store.logError("Put(boolean)", e);
                                }
                            } else if (value instanceof Integer) {
                                try {
                                    store.mmkv.encode(realKey, (int) value);
                                } catch (Throwable e) {
                                    store.logError("Put(int)", e);
                                }
                            } else if (value instanceof Long) {
                                try {
                                    store.mmkv.encode(realKey, (long) value);
                                } catch (Throwable e) {
                                    store.logError("Put(long)", e);
                                }
                            } else if (value instanceof Float) {
                                try {
                                    store.mmkv.encode(realKey, (float) value);
                                } catch (Throwable e) {
                                    store.logError("Put(float)", e);
                                }
                            } else if (value instanceof Double) {
                                try {
                                    store.mmkv.encode(realKey, (double) value);
                                } catch (Throwable e) {
                                    store.logError("Put(double)", e);
                                }
                            } else if (value instanceof String) {
                                // Strings, and JSON values as their text, go through the store's
                                // putString rather than a direct encode.
                                store.putString(realKey, (String) value);
                            } else if (value instanceof JSONArray || value instanceof JSONObject) {
                                store.putString(realKey, value.toString());
                            } else if (value instanceof Parcelable) {
                                try {
                                    store.mmkv.encode(realKey, (Parcelable) value);
                                } catch (Throwable e) {
                                    store.logError("Put(Parcelable)", e);
                                }
                            } else if (value instanceof byte[]) {
                                try {
                                    store.mmkv.encode(realKey, (byte[]) value);
                                } catch (Throwable e) {
                                    store.logError("Put(byte[])", e);
                                }
                            } else if (value instanceof Set<?>) {
                                try {
                                    // Handed to MMKV's string-set encoder, so the set's elements
                                    // need to be Strings.
                                    store.mmkv.encode(realKey, (Set) value);
                                } catch (Throwable e) {
                                    store.logError("Put(Set<String>)", e);
                                }
                            }
                        } catch (Exception e) {
                            BaseApp.reportException("put(" + realKey + "), Object", e);
                        }
                    }
                    return null;
                }
            });
            // The buffer is cleared even if some writes failed; those failures were already logged
            // or reported.
            pending.clear();
        }
    }
}
