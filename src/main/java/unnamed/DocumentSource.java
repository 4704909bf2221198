/*
 * Readable document abstraction with a factory that picks an implementation from a URI. A file URI
 * is wrapped as a DocumentFileEntry over a File. A documents-provider URI is wrapped over a
 * single-URI DocumentFile. Any other content URI becomes a ContentUriSource, and every other URI
 * gives null. Subclasses supply the name, path, existence check, length and input stream.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class DocumentSource {
    public static DocumentSource fromUri(Context context, Uri uri) {
        // The scheme comparison ignores case, so "FILE" is accepted too.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            String path = uri.getPath();
            if (path != null) {
                File file = new File(path);
                return new DocumentFileEntry(DocumentFile.fromFile(file));
            } else {
                // A file URI without a path yields null rather than a source.
                return null;
            }
        } else if (DocumentsContract.isDocumentUri(context, uri)) {
            try {
                DocumentFile df = DocumentFile.fromSingleUri(context, uri);
                return new DocumentFileEntry(df);
            } catch (Throwable ignored) {
            }
            return null;
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            try {
                return new ContentUriSource(uri);
            } catch (Throwable ignored) {
            }
            return null;
        } else {
            return null;
        }
    }

    public abstract Uri getUri();

    public abstract String getName();

    public abstract String getPath();

    public abstract boolean exists();

    public abstract boolean isDirectory();

    /**
     * Callers must close the returned stream and handle IOException.
     */
    public abstract InputStream openInputStream2(Context context) throws IOException;

    public abstract long getLength();
}
