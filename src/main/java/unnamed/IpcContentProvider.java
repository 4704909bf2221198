package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.collection.ArrayMap;

/**
 * Provider that answers ContentResolver.call with the handler registered under the method name.
 * A handler's bundle comes back with ":rs" true; an unknown method or a null bundle gives null,
 * which ProviderCaller.call turns into ":rs" false.
 */
public abstract class IpcContentProvider extends ContentProvider {
    public final ArrayMap<String, ProviderCaller> handlers = new ArrayMap<>();

    public final void register(String method, ProviderCaller handler) {
        synchronized (handlers) {
            handlers.put(method, handler);
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        final ProviderCaller handler;
        synchronized (handlers) {
            handler = handlers.get(method);
        }
        final Bundle ret = null == handler ? null : handler.toBundle();
        if (null != ret) {
            ret.putBoolean(":rs", true);
        }
        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
