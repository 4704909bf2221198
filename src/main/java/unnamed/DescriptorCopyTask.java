/*
 * Copies everything readable from a ParcelFileDescriptor into a file when the task starts. Any
 * failure is swallowed, so the file may be partly written or absent without any signal, and the
 * input stream is always closed.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;

public final class DescriptorCopyTask extends TaskRunner.SimpleTaskListener {
    public final ParcelFileDescriptor descriptor;
    public final File file;
    public DescriptorCopyTask(ParcelFileDescriptor fd, File file) {
        this.descriptor = fd;
        this.file = file;
    }
    @Override
    public final void onStart() {
        FileInputStream in = null;
        try {
            in = new FileInputStream(descriptor.getFileDescriptor());
            FileUtils.copyStream(in, this.file);
        } catch (Exception ignored) {
        } finally {
            if (in != null) {
                FileUtils.closeQuietly(in);
            }
        }
    }
}
