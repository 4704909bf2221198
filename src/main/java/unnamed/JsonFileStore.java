/*
 * Stores one JSONObject as text in a file that GzipTextFile keeps in two forms: a plain form that
 * saves write, and a compressed, committed form. Writes go to a "_ysltmp_" sibling first and are
 * then renamed onto the plain form. Loads read whichever form is newer, turning the committed one
 * back into plain text. All file work locks on the GzipTextFile object, and saveCount lets only
 * the latest queued background save write. disabled is set once the files are deleted and cleared
 * by a successful load; while it is set, saves and removes are refused.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileStore {
    public interface KeyFilter extends GzipTextFile.NameFilter {
    }

    public final GzipTextFile file;
    public boolean disabled;
    /** Counts the background saves, so that an older snapshot never overwrites a newer one. */
    public long saveCount;

    public JsonFileStore(Context context, String blName, String fileName) {
        file = new GzipTextFile(context, blName, fileName);
    }

    /**
     * Returns null when the directory cannot be listed, and returns an empty listing unfiltered.
     * Each name has its temp suffix stripped, so a key's temp-file name and its base name give one
     * entry, and only names that keyFilter accepts are kept; the order follows the ArraySet, not
     * the listing.
     */
    public static String[] listKeys(File file, KeyFilter keyFilter) {
        String[] paths = null;
        try {
            paths = file.list();
        } catch (Throwable e) {
            paths = null;
        }

        if (paths == null) {
            return null;
        }

        if (paths.length == 0) {
            return paths;
        }

        final ArraySet<String> uniqueKeys = new ArraySet<>();
        for (String fileName : paths) {
            fileName = GzipTextFile.stripTempSuffix(fileName);
            // add to fresh unique keys
            if (!uniqueKeys.contains(fileName) && keyFilter.accept(fileName)) {
                uniqueKeys.add(fileName);
            }
        }
        return uniqueKeys.toArray(new String[0]);
    }

    /**
     * Writes text as UTF-8 into the plain form of the given file, replacing its contents, in
     * 2048-char chunks: 5000 chars go out as 2048, 2048 and 904. Returns false for null text or
     * when opening, writing or flushing fails; a failed force to disk is ignored and still counts
     * as success.
     */
    public static boolean writeFile(GzipTextFile file, String text) {
        if (text == null) {
            return false;
        }
        final File outFile = GzipTextFile.getTempFile(file.file);
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter osw = null;
        try {
            fileOutputStream = new FileOutputStream(outFile);
            osw = new OutputStreamWriter(fileOutputStream, "UTF-8");
            final int blockSize = 2048;
            final int txtLen = text.length();
            int startIdx = 0;
            char[] cbuf = new char[blockSize];
            while (startIdx < txtLen) {
                int endIdx = startIdx + blockSize;
                if (endIdx > txtLen) {
                    endIdx = txtLen;
                }
                text.getChars(startIdx, endIdx, cbuf, 0);
                osw.write(cbuf, 0, endIdx - startIdx);
                startIdx = endIdx;
            }
        } catch (Throwable e) {
            if (osw != null) {
                FileUtils.closeQuietly(osw);
            }
            if (fileOutputStream != null) {
                FileUtils.closeQuietly(fileOutputStream);
            }
            return false;
        }

        try {
            osw.flush();
        } catch (Throwable e) {
            FileUtils.closeQuietly(osw);
            FileUtils.closeQuietly(fileOutputStream);
            return false;
        }

        try {
            fileOutputStream.getChannel().force(true);
        } catch (Throwable e) {
        }
        FileUtils.closeQuietly(osw);
        FileUtils.closeQuietly(fileOutputStream);
        return true;
    }

    public final String getPath() {
        return GzipTextFile.getTempFile(file.file).getAbsolutePath();
    }

    /**
     * The plain form's name relative to the files dir, as FileBackupHelper names its files: e.g.
     * "../app_jpref/widget_profile@x@".
     */
    public final String getFileName() {
        final File plain = GzipTextFile.getTempFile(file.file);
        return ".." + File.separator + plain.getParentFile().getName() + File.separator + plain.getName();
    }

    /**
     * Returns true once the save is queued, not once it is written, and the text is captured from
     * jn now. E.g. two calls get counts 1 and 2; if the first job runs after the second call, 1 !=
     * 2 and it skips.
     */
    public final boolean saveInBackground(JSONObject jn) {
        if (file == null || jn == null) {
            return false;
        }
        if (disabled) {
            return false;
        }
        final String json = jn.toString();
        if (json == null) {
            return false;
        }
        final long count;
        synchronized (file) {
            count = ++saveCount;
        }
        // mask 3: default context and start. The saves run in parallel: one that starts after a
        // newer one was queued skips its older snapshot.
        DeviceUtils.launch(AdUnitIds.globalScope, null, null, (s, c) -> {
            synchronized (file) {
                return count == saveCount && save(json);
            }
        }, 3);
        return true;
    }

    /**
     * True when either form exists; an exception from the check counts as absent. tryDelete calls
     * it while already holding file, which Java's reentrant monitors allow.
     */
    public final boolean exists2() {
        synchronized (file) {
            final File tempFile = GzipTextFile.getTempFile(file.file);
            final File compressedFile = GzipTextFile.getCommittedFile(file.file);
            boolean result = false;
            try {
                result = tempFile.exists() || compressedFile.exists();
            } catch (Throwable e) {
                result = false;
            }
            return result;
        }
    }

    /**
     * Returns true even when nothing exists or before the background tryDelete has run; false only
     * with no file or when disabled.
     */
    public final boolean removeAsync() {
        if (file == null || disabled) {
            return false;
        }

        if (exists2()) {
            DeviceUtils.launch(AdUnitIds.globalScope, null, null, (s, c) -> tryDelete(), 3);
        }
        return true;
    }

    /**
     * Missing files count as deleted and disable the store; when deleteFiles fails, disabled stays
     * false, so a later call tries again.
     */
    public boolean tryDelete() {
        if (file == null || disabled) {
            return false;
        }
        synchronized (file) {
            if (exists2()) {
                boolean result = file.deleteFiles();
                if (result) {
                    disabled = true;
                }
                return result;
            } else {
                boolean result = true;
                disabled = true;
                return result;
            }
        }
    }

    /**
     * Writes only the plain form, replacing it only after a complete write to the "_ysltmp_" file
     * in the same directory. The rename is tried, then retried after deleting the destination,
     * then replaced by a copy followed by deletion of the temp file; if all of these fail, the
     * temp files are removed and false is returned.
     */
    public boolean save(String json) {
        boolean result = false;
        synchronized (file) {
            final File jsonFile = file.file;
            final String fileName = GzipTextFile.stripTempSuffix(jsonFile.getName());
            final String parentDir = jsonFile.getParent();
            final File tmpFile = new File(parentDir, "_ysltmp_" + fileName);

            GzipTextFile tmpFileTxt = new GzipTextFile(tmpFile);

            if (writeFile(tmpFileTxt, json)) {
                final File srcFile = GzipTextFile.getTempFile(tmpFile);
                final File dstFile = GzipTextFile.getTempFile(file.file);
                boolean renamed = false;
                try {
                    renamed = srcFile.renameTo(dstFile);
                } catch (Exception e) {
                    renamed = false;
                }
                if (!renamed) {
                    // remove the old file and try again
                    if (dstFile.exists()) {
                        try {
                            dstFile.delete();
                        } catch (Exception e) {
                        }
                    }
                    try {
                        renamed = srcFile.renameTo(dstFile);
                    } catch (Exception e) {
                        renamed = false;
                    }
                }
                if (renamed) {
                    result = true;
                } else if (FileUtils.copyFile(srcFile, dstFile)) {
                    // fall back to copying
                    try {
                        srcFile.delete();
                    } catch (Exception e) {
                    }
                    result = true;
                }
            }
            if (!result) {
                tmpFileTxt.deleteFiles();
            }
        }
        return result;
    }

    /**
     * Returns null with no file, when neither form exists, or when the needed form cannot be read:
     * an unreadable plain form that exists stops the load even if the committed form is readable.
     */
    public JSONObject load() {
        if (file == null) {
            return null;
        }

        JSONObject result = null;
        String jsonTxt = null;

        if (!exists2()) {
            return null;
        }

        final File expectedFile = file.file;
        final File tempFile = GzipTextFile.getTempFile(expectedFile);
        // check if can read
        try {
            if (!tempFile.canRead()) {
                if (tempFile.exists()) {
                    return result;
                } else {
                    if (!GzipTextFile.getCommittedFile(expectedFile).canRead()) {
                        return result;
                    }
                }
            }
        } catch (Throwable e) {
            return result;
        }

        ColorUtilsHelper.waitUntilAllJobsHandled(this);

        synchronized (file) {
            do {
                final File actualFile = file.file;
                final File expectedFile2 = GzipTextFile.getCommittedFile(actualFile);
                final File tempFile2 = GzipTextFile.getTempFile(actualFile);
                // lastModified gives 0 for a missing file, so both being zero means there is
                // nothing to read and the result is an empty JSONObject. E.g. committed 100, plain
                // 200: the committed form is deleted and the plain text is used; committed 300 and
                // plain 200, or a tie: the committed form is decompressed and its text is used.
                long expectedModifiedTime = expectedFile2.lastModified();
                long tempModifiedTime = tempFile2.lastModified();

                if (expectedModifiedTime == 0L && tempModifiedTime == 0L) {
                    break;
                }

                if (expectedModifiedTime < tempModifiedTime) {
                    // expectedFile < tempFile
                    if (tempModifiedTime != 0L) {
                        // delete expectedFile
                        if (expectedModifiedTime != 0L) {
                            expectedFile2.delete();
                        }
                        final StringBuilder sb = AppUtils.readFileText(tempFile2);
                        if (sb != null) {
                            jsonTxt = sb.toString();
                        }
                    } else if (expectedModifiedTime != 0L) {
                        // decompress from expectedFile to tempFile
                        final String txt = GzipTextFile.decompressTo(expectedFile2, tempFile2);
                        jsonTxt = txt;
                    }
                } else {
                    // expectedFile >= tempFile
                    if (expectedModifiedTime != 0L) {
                        // decompress from expectedFile to tempFile
                        final String txt = GzipTextFile.decompressTo(expectedFile2, tempFile2);
                        jsonTxt = txt;
                    } else {
                        StringBuilder sb = null;
                        if (tempModifiedTime != 0L && ((sb = AppUtils.readFileText(tempFile2)) != null)) {
                            jsonTxt = sb.toString();
                        }
                    }
                }
            } while (false);

            try {
                // Empty or missing text gives an empty object. A parse error leaves result null
                // and disabled unchanged; JSON errors are reported as an IllegalArgumentException
                // carrying only the exception class and the path.
                result = TextUtils.isEmpty(jsonTxt) ? new JSONObject() : new JSONObject(jsonTxt);
                disabled = false;
            } catch (Exception e) {
                String info = "blJsonFile.Load [" + getPath() + "]";
                if (e instanceof JSONException) {
                    BaseApp.reportException(info, new IllegalArgumentException(e.getClass().getName() + ":" + info));
                } else {
                    BaseApp.reportException(info, e);
                }
            }
        }
        return result;
    }
}
