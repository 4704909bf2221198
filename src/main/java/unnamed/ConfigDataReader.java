package unnamed;

import android.content.Context;

import java.io.DataInputStream;

/**
 * Reads back what ConfigDataWriter wrote: records of a UTF type name, an int size, then exactly
 * that many bytes. key is the name of the current record and remaining counts its bytes not yet
 * read. The reader is invalid when the source cannot be opened or does not start with a
 * ".version" record of a known version.
 */
public final class ConfigDataReader {
    public DataInputStream stream;
    public boolean invalid;
    public String key;
    public int remaining;

    public ConfigDataReader(Context context, DocumentSource source) {
        try {
            stream = new DataInputStream(source.openInputStream2(context));
        } catch (Exception e) {
            AppLog.logInfo(context, "failed to read data from " + source.getName());
            invalid = true;
            return;
        }
        final byte[] version = new byte[4];
        // The writer's version 2 is stored as 00 00 00 02.
        if (!moveToNext() || !".version".equals(key) || remaining != 4
                || read(version, 4) != 4 || version[3] < 1 || version[3] > 2) {
            invalid = true;
            close();
        }
    }

    /**
     * Skips what is left of the current record and reads the next header. Returns false at the end
     * of the data or on an error, which also closes the reader.
     */
    public final boolean moveToNext() {
        if (stream == null) {
            return false;
        }
        try {
            while (remaining > 0) {
                final int skipped = stream.skipBytes(remaining);
                if (skipped <= 0) {
                    close();
                    return false;
                }
                remaining -= skipped;
            }
            key = stream.readUTF();
            remaining = stream.readInt();
        } catch (Exception e) {
            close();
            return false;
        }
        if (remaining < 0) {
            close();
            return false;
        }
        return true;
    }

    /**
     * Reads at most len bytes of the current record into buf. Returns the count read, 0 once the
     * record is used up, or -1 on an error.
     */
    public final int read(byte[] buf, int len) {
        if (stream == null) {
            return -1;
        }
        if (remaining == 0) {
            return 0;
        }
        try {
            final int read = stream.read(buf, 0, Math.min(len, remaining));
            if (read < 0) {
                close();
                return -1;
            }
            remaining -= read;
            return read;
        } catch (Exception e) {
            close();
            return -1;
        }
    }

    /**
     * Safe to call twice.
     */
    public final void close() {
        if (stream != null) {
            FileUtils.closeQuietly(stream);
            stream = null;
        }
    }
}
