/*
 * Profile action that sets the device wallpaper from a stored image. The image is kept as a URI or
 * file path (imagePath), a resolved filesystem path (realPath) and a target of 1, 2 or 3, which
 * appendLogDescription names home, lock and all. isEnabled performs the actual set and reports
 * whether it worked, and copy builds a new action from the wallpaper now on the device. toJson and
 * parseJson store and restore the three fields under the keys ip, rp and ws.
 */
package unnamed;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetWallpaperAction extends BaseAction {
    public String imagePath;
    public String realPath;
    public int target;

    public SetWallpaperAction(int type, String str, String str2) {
        // A null image gives an empty imagePath, which getDescription shows as not specified and
        // which isEnabled and isConfirmable reject. A missing real path becomes the
        // /no_image_real_path placeholder.
        if (str == null) {
            this.imagePath = "";
            this.realPath = "/no_image_real_path";
        } else {
            this.imagePath = str;
            if (str2 == null) {
                str2 = "/no_image_real_path";
            }
            this.realPath = str2;
        }
        // Initialize target with default 3 (option all)
        if ((type != 0) && ((type == 1) || (type == 2) || (type == 3))) {
            // Only 1, 2 and 3 are kept; 0, 7 or a negative value falls to 3. The value goes to
            // setStream as WallpaperManager flags, where FLAG_SYSTEM is 1 and FLAG_LOCK is 2, so 3
            // covers both.
            this.target = type;
        } else {
            this.target = 3;
        }
    }

    /**
     * Default action: no image, the placeholder real path and target 3.
     */
    public SetWallpaperAction() {
        this(3, null, null);
    }

    @Override
    public String getKey() {
        return "wlp";
    }

    @Override
    public String getDescription() {
        Context context = BaseApp.getInstance();
        if (TextUtils.isEmpty(this.imagePath)) {
            return context.getString(R.string.not_specified);
        } else {
            // Shows the last path segment, so /x/y/pic.png gives pic.png, or the whole stored path
            // when the URI has no segment.
            String lastSegment = Uri.parse(this.imagePath).getLastPathSegment();
            if (TextUtils.isEmpty(lastSegment)) {
                return this.imagePath;
            } else {
                return lastSegment;
            }
        }
    }

    @Override
    public String getName() {
        return BaseApp.getInstance().getString(R.string.action_wallpaper);
    }

    @Override
    public String getLabel() {
        return "SetWallpaper";
    }

    /**
     * Sets the wallpaper as a side effect. Returns true only after the stream was applied and the
     * paths were saved; any exception is caught and reported, and the method returns false.
     */
    @Override
    public boolean isEnabled() {
        boolean success = false;
        String imagePathLocal = this.imagePath;
        String realPathLocal = this.realPath;
        int targetLocal = this.target;

        if (WallpaperUtils.isWallpaperSupported() && !imagePathLocal.isEmpty()) {
            CoreApp app = (CoreApp) BaseApp.getInstance();
            // A path starting with the file separator is treated as a plain file and becomes a
            // file URI; anything else, such as a content URI, is parsed as written.
            Uri imageUri = imagePathLocal.startsWith(File.separator)
                    ? Uri.fromFile(new File(imagePathLocal))
                    : Uri.parse(imagePathLocal);
            WallpaperManager wm = WallpaperManager.getInstance(app);
            if (wm != null) {
                InputStream stream = null;
                try {
                    stream = WallpaperUtils.openWallpaperStream(app, imageUri, realPathLocal);
                    // On Android N and later, when isWallpaperSettable holds, the target flags are
                    // applied with allowBackup true. A returned id of zero or less is turned into
                    // an exception so that it takes the failure path.
                    if (WallpaperUtils.isWallpaperSettable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        int newWallpaperId = wm.setStream(stream, null, true, targetLocal);
                        if (newWallpaperId <= 0) {
                            throw new Exception("WallpaperManager.setStream() return #" + newWallpaperId + " for the wallpaper id");
                        }
                        AppLog.logInfo(app, "set wallpaper ok, new id #" + newWallpaperId);
                    } else {
                        wm.setStream(stream);
                        AppLog.logInfo(app, "set wallpaper ok");
                    }
                    WallpaperUtils.saveWallpaperInfo(imagePathLocal, realPathLocal);
                    success = true;
                } catch (Exception e) {
                    BaseApp.reportException("failed to open/set wallpaper image [" + imagePathLocal + "] (" + realPathLocal + ")", e);
                } finally {
                    if (stream != null) {
                        FileUtils.closeQuietly(stream);
                    }
                }
            }
        }

        CoreApp app = (CoreApp) BaseApp.getInstance();
        StringBuilder report = new StringBuilder("set wallpaper: [").append(imagePathLocal).append("] (").append(realPathLocal).append(")");
        // The outcome line is logged even when wallpaper support is missing or the path is empty,
        // with ", error" appended on any failure.
        AppLog.appendAndLog(report, success ? "" : ", error", app);
        return success;
    }

    @Override
    public boolean isSuppressed() {
        if (WallpaperUtils.isWallpaperSettable()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDisplayable() {
        if (DeviceInfoUtils.targetsAndroid13((CoreApp) BaseApp.getInstance())) {
            return false;
        }
        return true;
    }

    @Override
    public void onInit(PermissionSet set) {
        // SET_WALLPAPER is always requested. Write storage is requested only before Android Q, and
        // read storage only when targetsAndroid13 is false.
        set.addPermission("android.permission.SET_WALLPAPER");
        if (!PrefWnd.isAndroidQOrLater()) {
            set.addPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (!DeviceInfoUtils.targetsAndroid13((CoreApp) BaseApp.getInstance())) {
            set.addPermission("android.permission.READ_EXTERNAL_STORAGE");
        }
    }

    @Override
    public boolean isRunnable() {
        return WallpaperUtils.isWallpaperSupported();
    }

    @Override
    public BaseAction copy() {
        String newImagePath;
        String newRealPath;
        int newTarget = 2;
        String[] copyPaths = null;

        // Target 1 or 3 copies the home wallpaper as target 1; target 2 copies the lock wallpaper
        // as target 2.
        if ((this.target & 1) == 1) {
            newTarget = 1;
        }

        CoreApp app = (CoreApp) BaseApp.getInstance();
        JsonPrefs wpInfo = CacheRegistry.getOrCreate(app, "jpref", "wallpaper");
        // Tries the saved "wallpaper" prefs first. Their path and real_path are reused only when
        // the stored width and height are positive and equal the current wallpaper's intrinsic
        // size; a missing size reads as -1 and skips this step.
        String imgPath = wpInfo.getString("path", null);
        if (imgPath != null) {
            String imgRealPath = wpInfo.getString("real_path", null);
            int srcWidth = wpInfo.getInt(-1, "w");
            int srcHeight = wpInfo.getInt(-1, "h");
            if (srcWidth > 0 && srcHeight > 0) {
                WallpaperManager wpManager = WallpaperManager.getInstance(app);
                if (wpManager != null) {
                    Drawable wpDrawable2 = null;
                    try {
                        wpDrawable2 = wpManager.peekFastDrawable();
                    } catch (SecurityException e) {
                        DeviceInfoUtils.targetsAndroid13(app);
                    }
                    if (wpDrawable2 != null && srcWidth == wpDrawable2.getIntrinsicWidth() && srcHeight == wpDrawable2.getIntrinsicHeight()) {
                        copyPaths = new String[]{imgPath, imgRealPath};
                    }
                }
            }
        }
        if (copyPaths == null) {
            WallpaperManager wpManager2 = WallpaperManager.getInstance(app);
            if (wpManager2 != null) {
                if (WallpaperUtils.isWallpaperSettable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ParcelFileDescriptor wpFd = null;
                    try {
                        // Reads the system wallpaper file for target 1 and the lock wallpaper file
                        // otherwise.
                        wpFd = wpManager2.getWallpaperFile((newTarget & 1) == 1 ? WallpaperManager.FLAG_SYSTEM : WallpaperManager.FLAG_LOCK);
                    } catch (SecurityException e2) {
                        DeviceInfoUtils.targetsAndroid13(app);
                    }
                    if (wpFd != null) {
                        File destFile = WallpaperUtils.getWallpaperFile(app);
                        if (destFile != null) {
                            // The copy into destFile is queued through TaskRunner.runOnMain, yet
                            // the returned paths already point at destFile.
                            TaskRunner.runOnMain(new DescriptorCopyTask(wpFd, destFile));
                            copyPaths = new String[]{Uri.fromFile(destFile).toString(), destFile.getAbsolutePath()};
                        } else {
                            // With nowhere to copy, the descriptor is closed here and a failure to
                            // close is ignored.
                            try {
                                wpFd.close();
                            } catch (IOException e4) {
                            }
                        }
                    }
                } else {
                    Drawable wpDrawable4 = null;
                    try {
                        wpDrawable4 = wpManager2.peekDrawable();
                    } catch (SecurityException e3) {
                        DeviceInfoUtils.targetsAndroid13(app);
                    }
                    // Only a BitmapDrawable can be saved here; a queued WallpaperSaveTask writes
                    // its bitmap to the destination file.
                    if (wpDrawable4 instanceof BitmapDrawable) {
                        File destFile2 = WallpaperUtils.getWallpaperFile(app);
                        if (destFile2 != null) {
                            Bitmap wpBm = ((BitmapDrawable) wpDrawable4).getBitmap();
                            if (wpBm != null) {
                                TaskRunner.runOnMain(new WallpaperSaveTask(wpBm, destFile2));
                                copyPaths = new String[]{Uri.fromFile(destFile2).toString(), destFile2.getAbsolutePath()};
                            }
                        }
                    }
                }
            }
        }
        if (copyPaths != null) {
            newImagePath = copyPaths[0];
            newRealPath = copyPaths[1];
        } else {
            newImagePath = null;
            newRealPath = null;
        }
        // Returns null when nothing was captured or when the captured path equals this action's
        // imagePath, so no duplicate action is made.
        if (newImagePath == null || newImagePath.equals(this.imagePath)) {
            return null;
        }
        return new SetWallpaperAction(newTarget, newImagePath, newRealPath);
    }

    @Override
    public JSONObject toJson() {
        // Writes the type key t as wlp plus ip, ws and rp, which parseJson reads back; a
        // JSONException is reported and the method returns null.
        try {
            JSONObject object = new JSONObject();
            object.put("t", "wlp");
            object.put("ip", this.imagePath);
            object.put("ws", this.target);
            object.put("rp", this.realPath);
            return object;
        } catch (JSONException e) {
            BaseApp.reportException("set wallpaper", e);
            return null;
        }
    }

    @Override
    public BaseAction parseJson(JSONObject object) {
        SetWallpaperAction action;
        // A null object, or a missing ip, gives the default action. ws defaults to 3, and any
        // value still goes through the constructor's check.
        if (object == null) {
            return new SetWallpaperAction();
        }
        try {
            String imagePath = object.getString("ip");
            int target = object.optInt("ws", 3);
            String realPath = object.optString("rp");
            // An entry with an empty or absent rp gets its real path resolved from the image URI.
            // A lookup that throws or finds nothing stores the placeholder instead.
            if (TextUtils.isEmpty(realPath)) {
                if (imagePath == null) {
                    realPath = null;
                } else {
                    try {
                        realPath = UriPaths.getRealPath((CoreApp) BaseApp.getInstance(), Uri.parse(imagePath));
                    } catch (Exception e) {
                        realPath = null;
                    }
                    if (realPath == null) {
                        realPath = "/no_image_real_path";
                    }
                }
            }
            return new SetWallpaperAction(target, imagePath, realPath);
        } catch (JSONException e) {
            BaseApp.reportException("parse set wallpaper", e);
            action = new SetWallpaperAction();
        }
        return action;
    }

    @Override
    public void appendLogDescription(BaseApp app, StringBuilder builder) {
        String mode;
        // For example, target 2 with /a/b.png in both paths appends "SetWallpaper, lock, /a/b.png
        // (/a/b.png)$" and a newline.
        if (target == 1) {
            mode = "home";
        } else if (target == 2) {
            mode = "lock";
        } else {
            mode = "all";
        }
        builder.append(getLabel()).append(", ").append(mode).append(", ").append(imagePath).append(" (").append(realPath).append(")").append("$\n");
    }

    @Override
    public final void bindView(EditProfileWnd activity, int position, EditProfileWnd host, View itemView, Profile2 profile) {
        // Stores the list position in the inherited type field, then reuses the
        // TextActionViewHolder kept in the view's tag, or creates one and attaches it.
        this.type = position;
        Object tag = itemView.getTag();
        if (!(tag instanceof TextActionViewHolder)) {
            tag = new TextActionViewHolder(activity, host, itemView);
            itemView.setTag(tag);
        }
        TextActionViewHolder holder = (TextActionViewHolder) tag;
        holder.bind(this, profile);
    }

    @Override
    public boolean isConfirmable() {
        // Confirmable only when an image path is set and wallpaper support is present.
        if (TextUtils.isEmpty(this.imagePath)) {
            return false;
        }
        return isRunnable();
    }
}
