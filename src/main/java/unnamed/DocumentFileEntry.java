/*
 * Wraps a DocumentFile as a DocumentSource. Reads and writes go through the context's
 * ContentResolver on the document's Uri. The name is resolved once and cached, and listing wraps
 * each child in a new entry. A stream that cannot be opened becomes an IOException naming the
 * entry; a listing that cannot be made becomes an empty array.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DocumentFileEntry extends DocumentSource {
    /**
     * Null until getName first runs; it then holds the display name or the Uri string.
     */
    public String cachedName;
    public final DocumentFile document;

    public DocumentFileEntry(DocumentFile documentFile) {
        this.document = documentFile;
    }

    @Override
    public final InputStream openInputStream2(Context context) throws IOException {
        InputStream openInputStream = context.getContentResolver().openInputStream(this.document.getUri());
        if (openInputStream != null) {
            return openInputStream;
        }
        // ContentResolver can return null instead of throwing; this turns that into an
        // IOException.
        throw new IOException("failed to open " + getName() + " for reading");
    }

    public final OutputStream openOutputStream2(Context context) throws IOException {
        // Opened in "w" mode.
        OutputStream openOutputStream = context.getContentResolver().openOutputStream(this.document.getUri(), "w");
        if (openOutputStream != null) {
            return openOutputStream;
        }
        throw new IOException("failed to open " + getName() + " for 'w' mode");
    }

    @Override
    public final boolean exists() {
        // True only when the Uri scheme is file, ignoring case; any other scheme, such as content,
        // gives false.
        return "file".equalsIgnoreCase(this.document.getUri().getScheme());
    }

    @Override
    public final String getName() {
        DocumentFile documentFile = this.document;
        // After the first resolution, later calls return the cached value without taking the lock.
        if (this.cachedName == null) {
            synchronized (documentFile) {
                BaseApp app = BaseApp.getInstance();
                Uri uri = this.document.getUri();
                String resolveName = this.document.getName();
                if (resolveName != null) {
                    this.cachedName = resolveName;
                } else {
                    // A document with no display name falls back to its full Uri string, so
                    // getName never returns null.
                    this.cachedName = uri.toString();
                }
            }
        }
        return this.cachedName;
    }

    @Override
    public final String getPath() {
        // Unlike getName this is neither cached nor given the Uri fallback, so it can be null.
        return this.document.getName();
    }

    @Override
    public final Uri getUri() {
        return this.document.getUri();
    }

    @Override
    public final boolean isDirectory() {
        return this.document.isDirectory();
    }

    @Override
    public final long getLength() {
        return this.document.length();
    }

    public final DocumentFileEntry[] listFiles() {
        // An unreadable document yields an empty array without attempting a listing.
        if (!this.document.canRead()) {
            return new DocumentFileEntry[0];
        }
        try {
            DocumentFile[] files = this.document.listFiles();
            int length = files.length;
            DocumentFileEntry[] documentFileEntryArr = new DocumentFileEntry[length];
            for (int i = 0; i < length; i++) {
                documentFileEntryArr[i] = new DocumentFileEntry(files[i]);
            }
            return documentFileEntryArr;
        } catch (UnsupportedOperationException unused) {
            return new DocumentFileEntry[0];
        } catch (Throwable unused2) {
            return new DocumentFileEntry[0];
        }
    }
}
