/*
 * Wallpaper helpers. They check whether the device lets apps set a wallpaper, open an image stream
 * from a content Uri with a file-path fallback, locate a writable file for a saved copy, and
 * record or clear wallpaper info in a JSON preference store. saveWallpaperInfo compares against
 * getWallpaperFile to tell whether a path is the app's own copy.
 */
package unnamed;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class WallpaperUtils {

    public static boolean isWallpaperSupported() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        WallpaperManager instance = WallpaperManager.getInstance(app);
        if (instance == null) {
            return false;
        }
        // From API 24 (N), setting the wallpaper can be disallowed, so both checks must pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return instance.isWallpaperSupported() && instance.isSetWallpaperAllowed();
        }
        return instance.isWallpaperSupported();
    }

    public static InputStream openWallpaperStream(Context context, Uri uri, String realPath) {
        try {
            // The first failure is kept so it can be rethrown if the fallback also yields nothing.
            Exception e = null;
            ContentResolver contentResolver = context.getContentResolver();
            try {
                InputStream inputStream = contentResolver.openInputStream(uri);
                if (inputStream != null) {
                    return inputStream;
                }
            } catch (Exception e2) {
                e = e2;
            }
            if (realPath != null) {
                // This marker path is treated like null and skips the fallback.
                if (!realPath.equals("/no_image_real_path")) {
                    // An exception here is not caught locally and leaves through the outer catch.
                    InputStream inputStream2 = contentResolver.openInputStream(Uri.fromFile(new File(realPath)));
                    if (inputStream2 != null) {
                        return inputStream2;
                    }
                }
            }
            // An error from the Uri attempt takes precedence. The IOException arises only when
            // both attempts returned null or the fallback was skipped.
            if (e != null) {
                throw e;
            }
            throw new IOException("failed to open " + uri + "(" + realPath + ") file!");
        } catch (Throwable e3) {
            // Every failure, including the IOException built above, leaves through here without
            // being wrapped.
            throw sneakyThrow(e3);
        }
    }

    public static File getWallpaperFile(CoreApp coreApp) {
        File externalFilesDir = null;
        try {
            // Any exception, or a null directory, makes the method return null.
            externalFilesDir = coreApp.getExternalFilesDir("wallpaper");
        } catch (Exception unused) {
        }
        if (externalFilesDir == null) {
            return null;
        }
        // The result of mkdirs is not checked here; the isDirectory check below returns null if
        // the directory still does not exist.
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        if (!externalFilesDir.isDirectory()) {
            return null;
        }
        if (!externalFilesDir.canWrite()) {
            return null;
        }
        // Only a path is returned; the file itself may not exist yet.
        return new File(externalFilesDir, "__sys_cur.png");
    }

    public static boolean isWallpaperSettable() {
        if (!isWallpaperSupported()) {
            return false;
        }
        // Below API 24, this returns false even when wallpaper is supported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void saveWallpaperInfo(String path, String realPath) {
        WallpaperManager instance;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        File wallpaperFile = getWallpaperFile(app);
        JsonPrefs.Editor editor = CacheRegistry.getOrCreate(app, "jpref", "wallpaper").new Editor();
        // If the path is the app's own saved copy, the stored entry is cleared and that file is
        // deleted. Otherwise, the new paths and the current wallpaper size are recorded.
        if (wallpaperFile != null && wallpaperFile.getAbsolutePath().equals(path)) {
            editor.remove("path");
            editor.remove("real_path");
            editor.remove("w");
            editor.remove("h");
            wallpaperFile.delete();
        } else {
            instance = WallpaperManager.getInstance(app);
            // If no WallpaperManager is available, nothing new is written, but apply still runs.
            if (instance != null) {
                Drawable peekFastDrawable;
                try {
                    // A SecurityException leaves the drawable null, so w and h are stored as -1.
                    peekFastDrawable = instance.peekFastDrawable();
                } catch (SecurityException e) {
                    DeviceInfoUtils.targetsAndroid13(app);
                    peekFastDrawable = null;
                }
                int intrinsicWidth = peekFastDrawable == null ? -1 : peekFastDrawable.getIntrinsicWidth();
                int intrinsicHeight = peekFastDrawable != null ? peekFastDrawable.getIntrinsicHeight() : -1;
                editor.putObject(path, "path");
                editor.putObject(realPath, "real_path");
                editor.putInt(intrinsicWidth, "w");
                editor.putInt(intrinsicHeight, "h");
            }
        }
        editor.apply();
    }

    // Rethrows any throwable without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
