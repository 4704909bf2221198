/*
 * Profile action that flashes the screen a set number of times, with a repeat count and an ARGB
 * color. It is stored as JSON under type "snf" with fields fc, rc and cl, and parsing falls back
 * to the defaults on any error. isEnabled starts the flash through ScreenFlashWnd.FlashLauncher
 * under the state's id, and canRunInBackground stops it with a key built from the same id. Whether
 * the action can run at all depends on ColorUtilsHelper.shouldSkipCheck.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.wnd.ScreenFlashWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScreenFlashAction extends BaseAction {
    public int flashCount;
    public int repeatCount;
    public int color;

    public ScreenFlashAction() {
        // The defaults are 3 flashes, 1 repeat and this color; parseJson also uses them when the
        // JSON is null or incomplete.
        this(3, 1, 0xFFFFFF00);
    }

    public ScreenFlashAction(int flashCount, int repeatCount, int color) {
        this.flashCount = flashCount;
        this.repeatCount = repeatCount;
        this.color = color;
    }

    @Override
    @NonNull
    public String getKey() {
        return "snf";
    }

    @Override
    public BaseAction copy() {
        return null;
    }

    @Override
    public void bindView(EditProfileWnd act, int index, EditProfileWnd frg, View view, Profile2 prof) {
        // The row index is stored in type, and the view holder kept in the view's tag is reused,
        // so rebinding a recycled view does not create a second holder.
        type = index;
        TextActionViewHolder vh;
        Object tag = view.getTag();
        if (tag instanceof TextActionViewHolder) {
            vh = (TextActionViewHolder) tag;
        } else {
            vh = new TextActionViewHolder(act, frg, view);
            view.setTag(vh);
        }
        vh.bind(this, prof);
    }

    @Override
    public boolean canRunInBackground() {
        boolean working;
        // The stop key is built from the same state id and action as at start; without a state
        // nothing is stopped and false is returned.
        if (state != null) {
            working = true;
            String flashKey = ScreenFlashWnd.FlashLauncher.makeFlashKey(state.id, this);
            ScreenFlashWnd.FlashLauncher.stopFlash((CoreApp) BaseApp.getInstance(), flashKey);
        } else {
            working = false;
        }
        return working;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result;
        try {
            result = new JSONObject();
            result.put("t", "snf");
            result.put("fc", flashCount);
            result.put("rc", repeatCount);
            result.put("cl", color);
        } catch (JSONException e) {
            // A failed put is reported, and null is returned instead of a partial object.
            BaseApp.reportException("screenflash", e);
            result = null;
        }
        return result;
    }

    @Override
    @NonNull
    public String getName() {
        CoreApp coreApp = (CoreApp) BaseApp.getInstance();
        return coreApp.getString(R.string.action_screen_flash);
    }

    @Override
    public String getDescription() {
        CoreApp coreApp = (CoreApp) BaseApp.getInstance();
        StringBuilder buffer = new StringBuilder();
        buffer.append(coreApp.getString(R.string.flash)).append(" #").append(flashCount);
        // Only a negative repeat count is mentioned; for example, flashCount 3 and repeatCount -1
        // read as the flash label, " #3", then the repeat-until-stop text in lower case.
        if (repeatCount < 0) {
            buffer.append(' ').append(coreApp.getString(R.string.repeat_until_stop).toLowerCase(AppLocale.getCurrentLocale()));
        }
        return buffer.toString();
    }

    @Override
    public void onInit(@NonNull PermissionSet repo) {
        // On Android 10 and newer, the overlay permission is requested only when shouldSkipCheck
        // returns true for the app.
        if (DeviceInfoUtils.isAndroid10OrNewer()) {
            CoreApp coreApp = (CoreApp) BaseApp.getInstance();
            boolean overlayPerm = ColorUtilsHelper.shouldSkipCheck(coreApp);
            if (overlayPerm) {
                repo.addPermission("android.permission.SYSTEM_ALERT_WINDOW");
            }
        }
    }

    @NonNull
    @Override
    public String getLabel() {
        return "ScreenFlash";
    }

    @Override
    public void appendLogDescription(@NonNull BaseApp coreApp, @NonNull StringBuilder logBuffer) {
        logBuffer.append(getLabel());

        logBuffer.append(", flash #").append(flashCount);
        logBuffer.append(" repeat #").append(repeatCount);
        // The color is logged as unpadded lower-case hex, so 0xFFFFFF00 becomes "ffffff00".
        logBuffer.append(" with color #").append(Integer.toHexString(color));
        logBuffer.append("$\n");
    }

    @Nullable
    @Override
    public BaseAction parseJson(@Nullable JSONObject json) {
        ScreenFlashAction action;
        if (json != null) {
            try {
                // getInt throws when any field is missing or not a number, which sends the whole
                // parse to the defaults.
                int fc = json.getInt("fc");
                int rc = json.getInt("rc");
                int cl = json.getInt("cl");
                action = new ScreenFlashAction(fc, rc, cl);
            } catch (JSONException e) {
                BaseApp.reportException("parse screenflash", e);
                action = new ScreenFlashAction();
            }
        } else {
            action = new ScreenFlashAction();
        }
        return action;
    }

    @Override
    public boolean isEnabled() {
        boolean enabled = isRunnable();
        // The flash starts only when the action is runnable and a state exists; in every other
        // case the result is false.
        if (enabled && state != null) {
            CoreApp coreApp = (CoreApp) BaseApp.getInstance();
            ScreenFlashWnd.FlashLauncher.startFlash(coreApp, state.id, this, flashCount, repeatCount, color);
        } else {
            enabled = false;
        }

        String text = "FLASH #" + flashCount;
        // For example, flashCount 3 with repeatCount 2 gives "FLASH #3 REPEAT #2", a repeat count
        // of 0 adds nothing, and a negative count adds " REPEAT UNTIL STOP".
        if (repeatCount < 0) {
            text = StringUtils.appendText(text, " REPEAT UNTIL STOP");
        } else if (repeatCount >= 1) {
            text = StringUtils.appendToBuilder(text, " REPEAT #").append(repeatCount).toString();
        }
        CoreApp coreApp = (CoreApp) BaseApp.getInstance();
        // ", error" is appended to the log entry when the flash was not started.
        StringUtils.logResult(new StringBuilder("screenflash: ").append(text), enabled ? "" : ", error", coreApp);
        return enabled;
    }

    @Override
    public boolean isRunnable() {
        CoreApp coreApp = (CoreApp) BaseApp.getInstance();
        return ColorUtilsHelper.shouldSkipCheck(coreApp);
    }

    @Override
    public boolean isReusable() {
        // This goes through isEnabled, so it also starts a flash and writes a log entry.
        return isEnabled();
    }

    @Override
    public boolean isSuppressed() {
        return false;
    }

    @Override
    public boolean isDisplayable() {
        return false;
    }
}
