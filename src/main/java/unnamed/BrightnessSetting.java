/*
 * A profile action that stores a target screen brightness and applies it by writing Android system
 * settings. It keeps a 0–100 percentage, an auto-mode flag and an auto-adjustment value in -1..1.
 * Integer and float brightness values are derived lazily from the percentage and cached, with -1
 * and NaN meaning "not computed"; setPercent clears both caches, and init may then refill them.
 * isEnabled picks one write path from what BrightnessUtils2 reports about the device, combines
 * every failure into one result and logs the state read back afterwards. Settings are saved as
 * auto flag, adjustment and percent, and parseJson also accepts layouts that hold an integer
 * brightness on a 0–255 scale.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class BrightnessSetting extends BaseAction {
    /**
     * toJson writes KEY as the type tag together with OLD_KEY_ADJ, OLD_KEY_ADJ_VAL and
     * OLD_KEY_IN_PERCENT_VAL. OLD_KEY and OLD_KEY_INT_VAL are only ever read, by parseJson.
     */
    private static final String KEY = "bns", OLD_KEY = "bn", OLD_KEY_ADJ = "ab",
            OLD_KEY_ADJ_VAL = "b2", OLD_KEY_INT_VAL = "b1", OLD_KEY_IN_PERCENT_VAL = "bp";
    public boolean autoBrightness;
    // aka screen_auto_brightness_adj
    public float adjBrightness;
    // in 0 ~ 100 range
    public float brightnessPercent;
    /**
     * Lazily derived integer brightness; -1 means not yet computed, and setPercent resets it to
     * -1.
     */
    public int cachedIntBrightness;
    /**
     * Lazily derived float brightness; NaN means not yet computed and is tested with isNaN,
     * because NaN never equals itself.
     */
    public float cachedFloatBrightness;
    /**
     * Order matters here: setPercent clears both caches, so the given int brightness must be
     * stored after it, and passing -1 keeps the int cache empty. On SDK-30 curve devices, the
     * float cache is filled straight away from the percent argument as given.
     */
    public final void init(float adj, float percent, int intBrightness, boolean auto) {
        autoBrightness = auto;
        adjBrightness = DeviceUtils.clamp(adj, -1f, 1f);
        setPercent(percent);
        cachedIntBrightness = intBrightness;

        if (BrightnessUtils2.isSdk30WithCurve()) {
            cachedFloatBrightness = BrightnessUtils.percentToBrightness(percent);
        }
    }
    /**
     * Returns null when brightness can be fully controlled, and otherwise a user-facing reason. A
     * missing write permission is reported first; after that, any one of root access with the
     * cached flag, either curve mode, or the system add-on makes it supported.
     */
    public static String getUnsupportedReason(Context ctx) {
        if (!BrightnessUtils2.canWriteSettings(ctx)) {
            return ctx.getString(R.string.sys_not_support_feature);
        }
        if ((PrefWnd.isRootAccessEnabled(ctx) && PrefWnd.getCachedFlag())
                || BrightnessUtils2.supportsNewCurve()
                || BrightnessUtils2.isSdk30WithCurve()
                || AddonSettings.isSysAddonInstalled()) {
            return null;
        }

        return Feature.sysSettings().describe(ctx);
    }
    /**
     * Clamps the value to 0..100, so 130 becomes 100, and invalidates both derived caches so the
     * getters recompute them.
     */
    public final void setPercent(float percent) {
        brightnessPercent = DeviceUtils.clamp(percent, 0f, 100f);

        cachedIntBrightness = -1;
        cachedFloatBrightness = Float.NaN;
    }
    /**
     * Converts a device reading to a percentage: from the float brightness on SDK-30 curve
     * devices, and from the int brightness everywhere else.
     */
    public static float intToFloatBrightness(int intBrightness, float floatBrightness) {
        if (BrightnessUtils2.isSdk30WithCurve()) {
            BrightnessUtils.getMinBrightness();
            BrightnessUtils.getMaxBrightness();

            return BrightnessUtils.brightnessToPercent(floatBrightness);
        }

        return BrightnessUtils2.toPercent(intBrightness);
    }

    /**
     * Takes a snapshot of the current device brightness, but always in manual mode, because the
     * auto flag read from the system is not passed to init.
     */
    public BrightnessSetting() {
        Object[] args = BrightnessUtils2.readBrightnessState();
        // auto, int, adj, float
        int intBrt = (int) args[1];
        float floatBrt = (float) args[3];

        float adj, percent;
        adj = (float) args[2];
        percent = intToFloatBrightness(intBrt, floatBrt);

        init(adj, percent, intBrt, false);
    }

    // empty instance, filled in by init()
    public BrightnessSetting(int ignored) {}

    public final float getFloatBrightness() {
        if (Float.isNaN(cachedFloatBrightness)) {
            cachedFloatBrightness = BrightnessUtils.percentToBrightness(brightnessPercent);
        }

        return cachedFloatBrightness;
    }

    public final int getIntBrightness() {
        if (cachedIntBrightness == -1) {
            // find brightness value by percentage
            if (BrightnessUtils2.isSdk30WithCurve()) {
                final float val = BrightnessUtils.percentToBrightness(brightnessPercent);
                final float float0_255min = BrightnessUtils.getMinBrightness();
                final float float0_255max = BrightnessUtils.getMaxBrightness();

                // map the float range onto the 1 ~ 255 range
                cachedIntBrightness = DeviceUtils.roundToInt(BrightnessUtils.scaleValue(val,
                        float0_255min, float0_255max,
                        BrightnessUtils.scaleValue(float0_255min, 0f, 1f, 1f, 255f),
                        BrightnessUtils.scaleValue(float0_255max, 0f, 1f, 1f, 255f)));
            } else {
                // Devices without the SDK-30 curve convert the percentage straight to their int
                // scale.
                cachedIntBrightness = BrightnessUtils2.fromPercent(brightnessPercent);
            }
        }

        return cachedIntBrightness;
    }
    @Override
    public final boolean isRunnable() {
        return true;
    }
    @Override
    public final boolean isEnabled() {
        // The mode comes from the stored flag, while the brightness write below is chosen by
        // device capability first. The adjustment handling runs only on devices with neither curve
        // mode nor the Android 13 vendor case.
        final int mode = autoBrightness
                ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        final float autoBrtVal = adjBrightness;
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final ContentResolver resolver = app.getContentResolver();
        // Starts true and is cleared by any failed write; the later writes still run after a
        // failure.
        boolean isOK = true;
        boolean b;

        // set the brightness mode first
        try {
            b = Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    mode);
        } catch (Exception e) {
            b = false;
            BaseApp.reportException("set brightness", e);
        }
        if (!b) {
            isOK = false;
        }
        // give the system a moment before the next change
        if (BrightnessUtils2.isSdk30WithCurve() || BrightnessUtils2.supportsNewCurve()) {
            // Pauses only when not on the main thread, so a call made on the main thread goes on
            // to the next write at once.
            SysUtil.sleepIfNotMain(150L);
        }

        if (BrightnessUtils2.supportsNewCurve()) {
            b = BrightnessUtils2.setBrightness(app, resolver,
                    getIntBrightness());
            if (!b) {
                isOK = false;
            }
        } else if (BrightnessUtils2.isSdk30WithCurve()) {
            // float brightness setting
            final float brightness = BrightnessUtils.percentToBrightness(
                    brightnessPercent);
            // The float value is clamped to the device's min–max brightness before it is written.
            final float finalValue =
                    DeviceUtils.clamp(brightness, BrightnessUtils.getMinBrightness(),
                            BrightnessUtils.getMaxBrightness());

            try {
                b = Settings.System.putFloat(
                        BrightnessUtils.getApp().getContentResolver(),
                        "screen_brightness_float",
                        finalValue);
            } catch (Exception e) {
                b = false;
                BaseApp.reportException("set screen_brightness_float setting", e);
            }

            AppLog.logInfo(app, String.format(Locale.US,
                    "set SCREEN_BRIGHTNESS_FLOAT setting: %f(%f%%)%s", brightness, brightnessPercent,
                    b ? "" : ", error"));

            if (!b) {
                isOK = false;
            }
        } else if (DeviceInfoUtils.isAndroid13OrNewer()
                && DeviceInfoUtils.isMiui()) {
            // fall back to the plain brightness setting
            final int finalValue = getIntBrightness();

            b = BrightnessUtils2.setBrightness(app, resolver,
                    finalValue);
            if (!b) {
                isOK = false;
            }
        } else if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            if (BrightnessUtils2.canWriteSettings(app)) {
                final float clampedVal = DeviceUtils.clamp(autoBrtVal, -1f, 1f);
                float correctedVal = clampedVal;

                // In this SDK 26 brand-specific correction, an adjustment worth 50% becomes 0.5 *
                // 1.2 + 0.4 = 1.0.
                if (Build.VERSION.SDK_INT == 26 &&
                        "asus".equalsIgnoreCase(Build.BRAND)) {
                    // fix asus 8.0.0 auto brightness broken issue
                    correctedVal = BrightnessUtils2.toPercentFromAdj(clampedVal) / 100f * 1.2f + 0.4f;
                    AppLog.logInfo(app, "convert auto brightness from " + clampedVal +
                            " to " + correctedVal);
                }

                // Without root access plus the cached flag, the value goes through the system
                // add-on when it is installed and is written directly otherwise; with both, it
                // goes through a shell settings command.
                if (!PrefWnd.isRootAccessEnabled(app)
                        || !PrefWnd.getCachedFlag()) {
                    if (AddonSettings.isSysAddonInstalled()) {
                        b = AddonSettings.setSysSetting(correctedVal,
                                "screen_auto_brightness_adj");
                    } else {
                        try {
                            b = Settings.System.putFloat(resolver,
                                    "screen_auto_brightness_adj", correctedVal);
                        } catch (Exception e) {
                            b = false;

                            String put = "set brightness (SCREEN_AUTO_BRIGHTNESS_ADJ), "
                                    + correctedVal;
                            // Rejections of protected settings are only logged; any other failure
                            // is reported as an exception.
                            if (e instanceof IllegalArgumentException
                                    && e.getMessage() != null
                                    && e.getMessage().contains(
                                    "You cannot change private secure settings")) {
                                AppLog.logInfo(app, put);
                            } else {
                                BaseApp.reportException(put, e);
                            }
                        }
                    }
                } else {
                    final DeviceTasks.SetSystemSettingTask task = new DeviceTasks.SetSystemSettingTask(app,
                            "screen_auto_brightness_adj");
                    task.execute(new String[]{String.format(Locale.US, "settings put system %s %f",
                            "screen_auto_brightness_adj", correctedVal)});
                    // Success is recorded without checking the task's outcome.
                    b = true;
                }

                final float percent = BrightnessUtils2.toPercentFromAdj(correctedVal);
                AppLog.logInfo(app, String.format(Locale.US,
                        "set SCREEN_AUTO_BRIGHTNESS_ADJ setting: %f(%f%%)%s", correctedVal, percent,
                        b ? "" : ", error"));

                if (!b) {
                    isOK = false;
                }

                // On SDK 28 and later, the manual brightness is also set from the original
                // adjustment, not the corrected one. Below 28, b still holds the adjustment write
                // result, so the next check only repeats it.
                if (Build.VERSION.SDK_INT >= 28) {
                    b = BrightnessUtils2.setBrightness(app, resolver,
                            BrightnessUtils2.fromPercent(BrightnessUtils2.toPercentFromAdj(autoBrtVal)));
                }

                if (!b) {
                    isOK = false;
                }

                if (DeviceInfoUtils.isSamsung()) {
                    if (BrightnessUtils2.hasDetailSetting(app)) {
                        // Maps -1..1 onto 0..200 with rounding: adj 0 gives (0 + 1) / 2 * 200 +
                        // 0.5 = 100.5, stored as 100.
                        int val = (int) ((autoBrtVal - (-1)) / 2f * 200 + 0.5f);
                        b = SysUtil.putSystemSetting(val, app, "auto_brightness_detail",
                                "set brightness");
                        final float detailPercent = BrightnessUtils2.toPercentFromAdj(autoBrtVal);
                        AppLog.logInfo(app, String.format(Locale.US,
                                "set SAMSUNG_AUTO_BRIGHTNESS setting: %d(%f%%)%s", val, detailPercent,
                                b ? "" : ", error"));
                    } else {
                        // need convert to int range
                        final int min = BrightnessHelper.getMinBrightness();
                        // Uses the same mapping onto min..max: with min 1 and max 255, adj 0 gives
                        // 0.5 * 254 + 1 + 0.5 = 128.5, stored as 128.
                        final int val = (int) ((autoBrtVal - (-1)) / 2f
                                * (BrightnessHelper.getMaxBrightness() - min) + min + 0.5f);

                        b = BrightnessUtils2.setBrightness(app, resolver, val);
                    }

                    if (!b) {
                        isOK = false;
                    }
                }
            }
        } else {
            // In manual mode without curve support, the int brightness derived from the percentage
            // is written.
            b = BrightnessUtils2.setBrightness(app, resolver, getIntBrightness());
            if (!b) {
                isOK = false;
            }
        }

        // Logging follows the same device checks as the write paths, so each message describes the
        // value its path wrote.
        String errInfo = isOK ? "" : ", error";
        final CoreApp curApp = (CoreApp) BaseApp.getInstance();
        if (BrightnessUtils2.supportsNewCurve()) {
            AppLog.logInfo(curApp, String.format(Locale.US,
                    "set brightness: auto(%b), gamma brightness %d(%f%%)%s",
                    autoBrightness, getIntBrightness(), brightnessPercent, errInfo));
        } else if (BrightnessUtils2.isSdk30WithCurve()) {
            AppLog.logInfo(curApp, String.format(Locale.US,
                    "set brightness: auto(%b), float brightness %f(%f%%)%s",
                    autoBrightness, getFloatBrightness(), brightnessPercent, errInfo));
        } else if (autoBrightness) {
            // Adding 0.5 before the int cast rounds the result, so an adjustment worth 49.6% is
            // logged as 50.
            final int percentVal = (int) (BrightnessUtils2.toPercentFromAdj(adjBrightness) + 0.5f);
            if (BrightnessUtils2.canWriteSettings(curApp)) {
                AppLog.logInfo(curApp, String.format(Locale.US,
                        "set brightness: auto(%b), adj brightness %f(%d%%)%s",
                        autoBrightness, adjBrightness, percentVal, errInfo));
            } else {
                AppLog.logInfo(curApp, String.format(Locale.US,
                        "set brightness: auto(%b), adj brightness %f(%d%%)%s",
                        autoBrightness, adjBrightness, percentVal,
                        !isOK ? ", system not support" : ""));
            }
        } else {
            AppLog.logInfo(curApp, String.format(Locale.US,
                    "set brightness: auto(false), int brightness %d(%f%%)%s",
                    getIntBrightness(), brightnessPercent, errInfo));
        }

        // The system state is read back and logged only after full success, so the log shows what
        // the device now holds.
        if (isOK) {
            final Object[] args = BrightnessUtils2.readBrightnessState();
            final boolean auto = (boolean) args[0];
            int intBrt = (int) args[1];
            float floatBrt = (float) args[3];
            int percent = (int) (intToFloatBrightness(intBrt, floatBrt) + 0.5f);

            if (BrightnessUtils2.supportsNewCurve()) {
                AppLog.logInfo(curApp, "cur brightness: auto:" + (auto ? "enabled" :
                        "disabled") + ", gamma brightness:" + intBrt + "(" + percent + "%)");
            } else if (BrightnessUtils2.isSdk30WithCurve()) {
                AppLog.logInfo(curApp, "cur brightness: auto:" + (auto ? "enabled" :
                        "disabled") + ", float brightness:" + floatBrt + "(" + percent + "%)");
            } else {
                float adj = (float) args[2];
                int adjVal = (int) (BrightnessUtils2.toPercentFromAdj(adj) + 0.5f);

                AppLog.logInfo(curApp, "cur brightness: auto:" + (auto ? "enabled" :
                        "disabled") + ", adj brightness:" + adj + "(" + adjVal + "%)" +
                        ", int brightness:" + intBrt + "(" + percent + "%)");
            }
        }

        return isOK;
    }
    @Override
    public final String getName() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.action_brightness);
    }
    @Override
    public final void bindView(EditProfileWnd ctx, int pos, EditProfileWnd ui, View view,
                            Profile2 profile) {
        // Stores the list position in type before binding.
        type = pos;
        Object tag = view.getTag();

        // Write permission decides the editor: the adaptive item when permission is granted, and
        // the plain dialog when it is not. An existing tag of the right kind is reused.
        if (BrightnessUtils2.canWriteSettings(ctx)) {
            if (!(tag instanceof AdaptiveBrightnessItem)) {
                tag = new AdaptiveBrightnessItem(ctx, ui, view);
                view.setTag(tag);
            }
            ((AdaptiveBrightnessItem) tag).bind(this, profile);
        } else {
            if (!(tag instanceof BrightnessActionDialog)) {
                tag = new BrightnessActionDialog(ctx, ui, view);
                view.setTag(tag);
            }
            ((BrightnessActionDialog) tag).bind(this, profile);
        }
    }
    @Override
    public final String getDescription() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();

        if (autoBrightness) {
            if (BrightnessUtils2.canWriteSettings(app)) {
                float desc;

                if (BrightnessUtils2.isSdk30WithCurve() || BrightnessUtils2.supportsNewCurve()) {
                    desc = brightnessPercent;
                } else {
                    desc = BrightnessUtils2.toPercentFromAdj(adjBrightness);
                }
                // Adding 0.5 before the int cast rounds the value, so 49.6 becomes 50.
                desc += 0.5f;

                final String str = String.format(Locale.getDefault(), "%s, %d%%",
                        app.getString(R.string.adaptive), (int) desc);
                // When brightness is not fully supported, the reason appears on its own line above
                // the value.
                final String unsupported = getUnsupportedReason(app);

                if (unsupported == null) {
                    return str;
                } else {
                    return StringUtils.joinWith(unsupported, "\n", str);
                }
            } else {
                return app.getString(R.string.auto);
            }
        } else {
            return String.format(Locale.getDefault(), "%d%%", (int) (brightnessPercent + 0.5f));
        }
    }
    @Override
    public final JSONObject toJson() {
        final JSONObject json;

        try {
            json = new JSONObject();
            json.put("t", KEY);
            // Only the auto flag, adjustment and percentage are written; the int brightness keys
            // are never produced.
            json.put(OLD_KEY_ADJ, autoBrightness);
            json.put(OLD_KEY_ADJ_VAL, adjBrightness);
            json.put(OLD_KEY_IN_PERCENT_VAL, brightnessPercent);
        } catch (final JSONException e) {
            BaseApp.reportException("brightness", e);
            return null;
        }

        return json;
    }
    @Override
    public final void onInit(PermissionSet set) {
        set.addPermission("android.permission.WRITE_SETTINGS");
    }
    @Override
    public final String getKey() {
        return KEY;
    }
    @Override
    public final boolean isConfirmable() {
        // Only auto mode can be unconfirmable, and only when getUnsupportedReason returns a
        // reason.
        if (autoBrightness) {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            if (BrightnessSetting.getUnsupportedReason(app) != null) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final String getLabel() {
        return "Brightness";
    }
    @Override
    public final void appendLogDescription(BaseApp app, StringBuilder sb) {
        if (BrightnessUtils2.isSdk30WithCurve()) {
            sb.append("Brightness")
                    .append(", ").append(brightnessPercent).append("%(")
                    .append(getIntBrightness()).append(", ")
                    .append(getFloatBrightness()).append(")$\n");
        } else {
            sb.append("Brightness")
                    .append(", ").append(brightnessPercent).append("%(")
                    .append(getIntBrightness()).append(")$\n");
        }

        // The adjustment is logged only when neither curve mode applies, since only those paths
        // write it.
        if (!BrightnessUtils2.supportsNewCurve() && !BrightnessUtils2.isSdk30WithCurve()) {
            sb.append("  auto brt:").append(autoBrightness).append(", adj brt:")
                    .append(BrightnessUtils2.toPercentFromAdj(adjBrightness))
                    .append("%(")
                    .append(adjBrightness).append(")$\n");
        } else {
            sb.append("  auto brt:").append(autoBrightness).append("$\n");
        }
    }

    @Override
    public final BaseAction parseJson(JSONObject json) {
        if (json == null) {
            return new BrightnessSetting();
        }

        final CoreApp app = (CoreApp) BaseApp.getInstance();

        try {
            final boolean auto;
            int intBrt;
            float adjBrt;
            float percent;

            // In this layout, a single int brightness is stored under OLD_KEY and no adjustment is
            // stored.
            if (json.has(BrightnessSetting.OLD_KEY)) {
                intBrt = json.getInt(BrightnessSetting.OLD_KEY);
                if (intBrt == -1) {
                    // old format marks auto brightness with -1
                    auto = true;
                    // Auto entries take the device minimum as their level.
                    intBrt = BrightnessHelper.getMinBrightness();
                } else {
                    auto = false;
                }
                adjBrt = 0f;
                percent = -1;
            } else {
                auto = json.getBoolean(BrightnessSetting.OLD_KEY_ADJ);
                adjBrt = (float) json.getDouble(BrightnessSetting.OLD_KEY_ADJ_VAL);

                // A stored int brightness takes precedence over a stored percentage.
                if (!json.has(OLD_KEY_INT_VAL)) {
                    percent = (float) json.getDouble(OLD_KEY_IN_PERCENT_VAL);
                    intBrt = -1;
                } else {
                    intBrt = json.getInt(OLD_KEY_INT_VAL);
                    percent = -1;
                }
            }

            // A percent of -1 means the percentage must still be derived from the int brightness
            // on a 0–255 scale. For example, 128 gives 128 * 100 / 255 ≈ 50.2, and the result is
            // kept within 0..100.
            if (percent == -1) {
                percent = (intBrt * 100f / 255f);
                if (percent < 0) {
                    percent = 0;
                }
                if (percent > 100) {
                    percent = 100;
                }
            }

            // init receives -1 for the int cache, so both cached values are recomputed from the
            // percentage.
            BrightnessSetting setting = new BrightnessSetting(0);
            setting.init(adjBrt, percent, -1, auto);

            return setting;
        } catch (final JSONException e) {
            BaseApp.reportException("parse brightness", e);
            // A parse failure falls back to a snapshot of the current device brightness.
            return new BrightnessSetting();
        }
    }
    // returns null when the current system state already matches this setting
    @Override
    public final BaseAction copy() {
        final Object[] args = BrightnessUtils2.readBrightnessState();
        final boolean auto = (boolean) args[0];
        final int intBrt = (int) args[1];
        final float adj = (float) args[2];
        final float floatBrt = (float) args[3];
        final float percent;

        // Compares only the value the active device path would write; on curve devices, for
        // example, the adjustment is ignored. In auto mode on devices without curve support and
        // without write permission, the adjustment cannot be applied, so it counts as matching.
        if (auto == autoBrightness) {
            if (BrightnessUtils2.supportsNewCurve()) {
                if (intBrt == getIntBrightness()) {
                    return null;
                }
            } else if (BrightnessUtils2.isSdk30WithCurve()) {
                if (floatBrt == getFloatBrightness()) {
                    return null;
                }
            } else {
                if (auto) {
                    final CoreApp app = (CoreApp) BaseApp.getInstance();

                    if (!BrightnessUtils2.canWriteSettings(app) || adj == adjBrightness) {
                        return null;
                    }
                } else {
                    if (intBrt == getIntBrightness()) {
                        return null;
                    }
                }
            }
        }

        // Otherwise the current state is captured, and the int brightness that was read is kept as
        // the cached int value.
        percent = intToFloatBrightness(intBrt, floatBrt);

        final BrightnessSetting setting = new BrightnessSetting(0);
        setting.init(adj, percent, intBrt, auto);

        return setting;
    }
}
