/*
 * Writes a bitmap to a file as JPEG at quality 95 when the task runner starts it. An exception is
 * logged with the file's absolute path instead of being thrown, and the stream is closed whenever
 * it was opened.
 */
package unnamed;

import android.graphics.Bitmap;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.io.File;
import java.io.FileOutputStream;

public final class WallpaperSaveTask extends TaskRunner.SimpleTaskListener {

    public final Bitmap bitmap;

    public final File file;

    public WallpaperSaveTask(Bitmap bitmap, File file) {
        this.bitmap = bitmap;
        this.file = file;
    }

    @Override
    public final void onStart() {
        Bitmap bmp = this.bitmap;
        File f = this.file;
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(f);
            // The boolean result of compress is not checked, so only an exception produces the log
            // message.
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } catch (Exception e) {
            CoreApp app = (CoreApp) BaseApp.getInstance();
            String msg = "failed to save wallpaper to storage [" + f.getAbsolutePath() + "]";
            AppLog.logInfo(app, msg);
        } finally {
            // os is still null if opening the file threw, leaving nothing to close.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }

        }

    }

}
