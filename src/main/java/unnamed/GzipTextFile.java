/*
 * Manages one file in an app-private directory; its in-progress copy carries the suffix "@x@"
 * while the committed copy has none. getCommittedFile and getTempFile map between the two names,
 * and deleteFiles removes both. decompressTo turns a gzip file holding a sequence of readUTF
 * strings into a UTF-8 text file and returns the text. It deletes the compressed source in every
 * case.
 */
package unnamed;

import android.content.Context;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

public final class GzipTextFile {

    public final File file;

    public GzipTextFile(final Context context, final String dirName, final String fileName) {
        // The directory is created under the app's private data with MODE_PRIVATE. A trailing
        // "@x@" is removed from fileName, so the field always names the committed file.
        File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        final File parent = dir;
        file = new File(parent, stripTempSuffix(fileName));
    }

    public GzipTextFile(final File dir) {
        // Uses the given file as it is, even if it carries the "@x@" suffix.
        file = dir;
    }

    public static File getCommittedFile(final File src) {
        final String srcPath = src.getPath();
        final String committedPath = stripTempSuffix(srcPath);
        // The reference comparison works because stripTempSuffix returns the same string instance
        // when no suffix is present, so an unsuffixed file is returned itself.
        if (committedPath == srcPath) {
            return src;
        }
        return new File(committedPath);
    }

    public static String stripTempSuffix(String name) {
        if (name.endsWith("@x@")) {
            final int nameLen = name.length();
            // For example, "data@x@" becomes "data"; the 3 is the suffix length.
            name = name.substring(0, nameLen - 3);
        }
        return name;
    }

    public static File getTempFile(final File src) {
        final String srcPath = src.getPath();
        if (srcPath.endsWith("@x@")) {
            return src;
        }
        return new File(srcPath + "@x@");
    }

    /**
     * Returns true when either copy was deleted. A throwing exists or delete call makes it false.
     */
    public final boolean deleteFiles() {
        File committed = getCommittedFile(file);
        File temp = getTempFile(file);

        boolean removed = false;
        try {
            if (committed.exists() && committed.delete()) {
                removed = true;
            }
            if (temp.exists() && temp.delete()) {
                return true;
            }
            return removed;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static String decompressTo(final File compressed, final File plainText) {
        RandomAccessFile raf1 = null;
        boolean needsDecompression = false;
        try {
            raf1 = new RandomAccessFile(compressed, "r");
            final int ch1 = raf1.read();
            final int ch2 = raf1.read();
            // The first two bytes, read as a little-endian value, are compared with the gzip magic
            // number. A file shorter than two bytes, or one that cannot be opened, leaves
            // needsDecompression false.
            final boolean decompress = (((ch2) << 8) & 0xFF00) + (ch1 & 0xFF) == GZIPInputStream.GZIP_MAGIC;
            needsDecompression = decompress;
        } catch (Throwable e) {
        } finally {
            if (raf1 != null) {
                try {
                    raf1.close();
                } catch (IOException ignored) {
                }
            }
        }

        if (needsDecompression) {
            FileInputStream fileInputStream = null;
            DataInputStream in = null;
            OutputStreamWriter out = null;
            FileOutputStream fos = null;
            StringBuilder text = new StringBuilder(1024);

            try {
                try {
                    fileInputStream = new FileInputStream(compressed);
                    in = new DataInputStream(new GZIPInputStream(fileInputStream, 4096));

                    try {
                        // Each readUTF returns one stored chunk. The loop ends only through the
                        // EOFException at the end of the stream.
                        for (;;) {
                            String plainString = in.readUTF();
                            text.append(plainString);
                        }
                    } catch (EOFException e) {
                        // End of the stored text
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    // Any other read failure discards the partial text, so nothing is written and
                    // null is returned.
                    text = null; // Failed to decompress
                }

                if (text != null) {
                    try {
                        fos = new FileOutputStream(plainText);
                        out = new OutputStreamWriter(fos, "UTF-8");
                        final int len = text.length();
                        final char[] buf = new char[2048];

                        // Copies the builder in slices of at most 2048 chars. For 5000 chars, the
                        // slices are 0-2048, 2048-4096 and 4096-5000.
                        for (int i = 0; i < len;) {
                            final int next = i + 2048;
                            final int end = next > len ? len : next;
                            text.getChars(i, end, buf, 0);
                            out.write(buf, 0, end - i);
                            i = end;
                        }
                    } catch (Throwable e) {
                        text = null;
                    } finally {
                        if (out != null) {
                            // Flush and force to storage happen only after a complete write. On a
                            // write failure the writer is just closed and null is returned.
                            if (text != null) {
                                try {
                                    out.flush();
                                } catch (Throwable ignored) {
                                }
                                try {
                                    fos.getChannel().force(true);
                                } catch (Throwable ignored) {
                                }
                            }
                            FileUtils.closeQuietly(out);
                        }
                        if (fos != null) {
                            FileUtils.closeQuietly(fos);
                        }
                    }
                }
            } finally {
                // The compressed file is deleted whether decompression succeeded or not.
                compressed.delete();
            }

            return text != null ? text.toString() : null;
        }

        // A file without the gzip header is deleted too and yields null.
        compressed.delete();
        return null;
    }

    public interface NameFilter {
        boolean accept(String name);
    }
}
