/*
 * Wraps a content Uri as a DocumentSource. Reading opens a stream through the ContentResolver of
 * the Context passed in. Name and length each query the provider through the app-wide BaseApp
 * context for one column of the first row. The display name is cached in cachedName after the
 * first getName call.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class ContentUriSource extends DocumentSource {
	public String cachedName;
	public final Uri uri;

	public ContentUriSource(Uri uri) {
		this.uri = uri;
	}

	@Override
	public InputStream openInputStream2(Context context) throws IOException {
		ContentResolver cr = context.getContentResolver();
		InputStream is = cr.openInputStream(uri);
		if (is == null) {
			// ContentResolver.openInputStream can return null instead of throwing, so null is
			// turned into an IOException here.
			throw new IOException("failed to open " + getName() + " for reading");
		}
		return is;
	}

	@Override
	public String getName() {
		// The provider is queried only while no name is cached. If it gives no display name, the
		// Uri text is cached instead, so later calls skip the query.
		if (cachedName == null) {
			synchronized (uri) {
				String name = getPath();
				cachedName = name == null ? uri.toString() : name;
			}
		}
		return cachedName;
	}

	@Override
	public String getPath() {
		Context appContext = BaseApp.getInstance();
		String path = null;
		Cursor cursor = null;
		ContentResolver cr = appContext.getContentResolver();
		try {
			cursor = cr.query(uri, new String[] { "_display_name" }, null, null, null /* sort */);
			// A missing cursor, an empty result or a null column all leave path as null, and so
			// does any exception thrown by the query.
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			/* ignore */
		} finally {
			if (cursor != null) {
				FileUtils.closeQuietly(cursor);
			}
		}
		return path;
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public long getLength() {
		Context appContext = BaseApp.getInstance();
		long lastModified = -1;
		Cursor cursor = null;
		ContentResolver cr = appContext.getContentResolver();
		try {
			cursor = cr.query(uri, new String[] { "date_modified" }, null, null, null /* sort */);
			// This returns -1 when the query fails, finds no row or the column is null. Otherwise
			// it returns the column's long value unchanged.
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				lastModified = cursor.getLong(0);
			}
		} catch (Exception e) {
			/* ignore */
		} finally {
			if (cursor != null) {
				FileUtils.closeQuietly(cursor);
			}
		}
		return lastModified;
	}

	@Override
	public Uri getUri() {
		return uri;
	}
}
