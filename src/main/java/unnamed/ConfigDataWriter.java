/*
 * Writes typed records to a DataOutputStream, each being a UTF type name and an int length from
 * writeHeader, followed by exactly that many payload bytes from writeBytes. remaining tracks the
 * bytes still owed to the current record, and a new header is refused until it reaches zero. The
 * file constructor opens the target and writes a ".version" record holding protocol 2 in 4 bytes,
 * then an ".app_version" record holding the version code in 8 big-endian bytes. Any write error
 * closes the stream, after which every write returns false.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.DataOutputStream;
import java.io.OutputStream;

public final class ConfigDataWriter {
    /**
     * Holds a DataOutputStream, or null once closed or if opening failed; it is cast on each use.
     */
    public Object stream;
    /**
     * Bytes still owed to the open record; 0 means the next call may write a header.
     */
    public int remaining;

    public ConfigDataWriter(DataOutputStream output, int size) {
        stream = output;
        remaining = size;
    }

    public ConfigDataWriter(Context context, DocumentFileEntry targetFileEntry) {
        OutputStream stream = null;
        try {
            stream = targetFileEntry.openOutputStream2(context);
        } catch (Exception e) {
            AppLog.logInfo(context, "failed to write data to " + targetFileEntry.getName());
        }
        if (stream != null) {
            // If opening failed, the stream stays null and every later write returns false.
            remaining = 0;
            try {
                this.stream = new DataOutputStream(stream);
            } catch (Exception e) {
                this.stream = null;
                return;
            }
            try {
                final int PROTOCOL_VERSION = 2;
                if (!writeHeader(4, ".version"))
                    return;
                if (!writeBytes(new byte[]{0, 0, 0, PROTOCOL_VERSION}, 4))
                    return;
            } catch (Exception e) {
                return;
            }
            PackageInfo pi = PackageUtils2.getPackageInfo2(context, context.getPackageName());
            long vercode;
            if (pi != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    vercode = pi.getLongVersionCode();
                } else {
                    vercode = pi.versionCode;
                }
            } else {
                // Without package info, the version code written is 0.
                vercode = 0;
            }
            try {
                byte[] versionCodeBuffer = new byte[8];
                // Fills the buffer from the last byte forward, giving big-endian order, e.g. 258
                // ends in bytes 01 02.
                for (int i = versionCodeBuffer.length - 1; i >= 0; --i) {
                    versionCodeBuffer[i] = (byte) (vercode & 0xFF);
                    vercode >>= 8;
                }
                if (writeHeader(8, ".app_version")) {
                    writeBytes(versionCodeBuffer, 8);
                }
            } catch (Exception e) {
            }
        }
    }

    public final void close() {
        DataOutputStream stream = (DataOutputStream) this.stream;
        if (stream != null) {
            FileUtils.closeQuietly(stream);
            this.stream = null;
        }
    }

    /**
     * offset is used as a length, and bytes[0..offset) is written.
     */
    public final boolean writeBytes(byte[] bytes, int offset) {
        DataOutputStream stream = (DataOutputStream) this.stream;
        if (stream == null)
            return false;
        // With no record open, the call returns true and writes nothing.
        if (remaining == 0)
            return true;
        // A payload longer than the bytes still owed closes the stream and fails.
        if (offset > remaining) {
            close();
            return false;
        }
        if (offset < 0) {
            close();
            return false;
        }
        try {
            stream.write(bytes, 0, offset);
            remaining -= offset;
            if (remaining < 0) {
                close();
                return false;
            }
        } catch (Exception e) {
            close();
            return false;
        }

        return true;
    }

    public final boolean writeHeader(int size, String type) {
        DataOutputStream stream = (DataOutputStream) this.stream;
        if (stream == null)
            return false;
        if (size < 0) {
            close();
            return false;
        }
        // A header is refused while the previous record still owes bytes, and the stream is left
        // open.
        if (remaining > 0)
            return false;
        try {
            stream.writeUTF(type);
            ((DataOutputStream) this.stream).writeInt(size);
            remaining = size;
        } catch (Exception e) {
            close();
            return false;
        }

        return true;
    }
}
