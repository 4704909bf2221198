/*
 * Action that turns the speakerphone on or off through the app's AudioManager and reports whether
 * the request took effect. apply, isSupported and invert all read the shared SynchronizedLazy
 * built over the supplier singleton. apply may wait for a call audio mode, then sets the speaker,
 * checks the result and logs the current mode. parseJson rebuilds an instance from the "so" flag,
 * and invert builds the action that would restore the present speaker state.
 */
package unnamed;

import android.media.AudioManager;
import android.os.Build;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeakerphoneSwitch extends BaseToggleSetting {

    public static final SynchronizedLazy supported = new SynchronizedLazy<>(SpeakerphoneSupportSupplier.INSTANCE);

    public SpeakerphoneSwitch(boolean speakerOn){
        this.enabled = speakerOn;
    }

    @Override
    public final boolean apply() {
        boolean on = this.enabled;
        CoreApp data = (CoreApp) BaseApp.getInstance();
        boolean ok = false;
        // On unsupported systems this only logs; ok stays false, and the mode is still logged
        // below.
        if (!((Boolean) supported.getValue()).booleanValue()) {
            AppLog.logInfo(data, "speakerphone: system not support");
        } else {
            try {
                AudioManager audioManager = ((CoreApp) BaseApp.getInstance()).getAudioManager();
                if (audioManager != null) {
                    // give a starting call up to 3s to reach the call mode
                    if (on && !ProcessUtils.isMainThread()) {
                        long startMillis = System.currentTimeMillis();
                        boolean waitLogged = false;

                        while (true) {
                            int mode = audioManager.getMode();
                            if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION) {
                                break;
                            }

                            // waitLogged limits the wait message to one line per apply.
                            if (!waitLogged) {
                                AppLog.logInfo(data, "speakerphone: wait 3s for the IN_CALL mode");
                                waitLogged = true;
                            }

                            SysUtil.sleepIfNotMain(100L);
                            if ((System.currentTimeMillis() - startMillis) >= 3000L){
                                break;
                            }
                        }
                    }

                    audioManager.setSpeakerphoneOn(on);
                    // Success needs the speaker state to read back as requested. Turning on also
                    // needs the mode to be IN_CALL or IN_COMMUNICATION after the switch, while
                    // turning off needs only the readback.
                    if (audioManager.isSpeakerphoneOn() == on) {
                        if (on) {
                            int mode = audioManager.getMode();
                            if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION) {
                                ok = true;
                            }
                        } else {
                            ok = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is reported and leaves ok false.
                BaseApp.reportException("set speakerphone", e);
            }
        }

        String modeStr;
        // The manager is fetched again so that the mode is logged even when the support check
        // failed; a missing manager is logged as nil.
        AudioManager audioManager = ((CoreApp) BaseApp.getInstance()).getAudioManager();
        if (audioManager != null) {
            int mode = audioManager.getMode();
            switch (mode) {
                case AudioManager.MODE_CURRENT:
                    modeStr = "CURRENT";
                    break;
                case AudioManager.MODE_INVALID:
                    modeStr = "INVALID";
                    break;
                case AudioManager.MODE_NORMAL:
                    modeStr = "NORMAL";
                    break;
                case AudioManager.MODE_RINGTONE:
                    modeStr = "RINGTONE";
                    break;
                case AudioManager.MODE_IN_CALL:
                    modeStr = "IN_CALL";
                    break;
                case AudioManager.MODE_IN_COMMUNICATION:
                    modeStr = "IN_COMMUNICATION";
                    break;
                default:
                    // Mode values not listed above are formatted with an UNKNOWN label around the
                    // number.
                    modeStr = StringUtils.format("UNKNOWN(", mode, ")");
                    break;
            }
        } else {
            modeStr = "nil";
        }

        AppLog.logInfo((CoreApp) BaseApp.getInstance(), "set speakerphone " + (enabled ? "on" : "off") + (ok ? ", ok" : ", error") + ", cur mode is " + modeStr);

        return ok;
    }

    @Override
    public final String getTitle() {
        String name = BaseApp.getInstance().getString(R.string.action_speakerphone_switch);

        return name;
    }

    @Override
    public final void addPermissions(PermissionSet collector) {
        // MODIFY_AUDIO_SETTINGS is always requested, and MODIFY_PHONE_STATE only from API 29,
        // which matches the check in SpeakerphoneSupportSupplier.
        collector.addPermission("android.permission.MODIFY_AUDIO_SETTINGS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collector.addPermission("android.permission.MODIFY_PHONE_STATE");
        }
    }

    @Override
    public final String getKey() {
        return "sps";
    }

    @Override
    public final Feature getFeature() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        Feature condition;
        // Below API 29, and with MODIFY_PHONE_STATE granted, the result is sysNotSupported; only
        // API 29 or later without that permission gives current.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            condition = Feature.sysNotSupported();
        } else if (!PermissionUtils.allGranted(app, "android.permission.MODIFY_PHONE_STATE")){
            condition = Feature.current();
        } else {
            condition = Feature.sysNotSupported();
        }

        return condition;
    }

    @Override
    public final boolean isSupported() {
        return (Boolean) supported.getValue();
    }

    @Override
    public final BaseAction parseJson(JSONObject json) {
        SpeakerphoneSwitch result;
        // A null object gives a switch that turns the speaker on. So does an object without a
        // boolean "so", after its parse error is reported.
        if (json == null) {
            result = new SpeakerphoneSwitch(true);
        } else {
            try {
                result = new SpeakerphoneSwitch(json.getBoolean("so"));
            } catch (JSONException e) {
                BaseApp.reportException("parse speakerphone", e);
                result = new SpeakerphoneSwitch(true);
            }
        }

        return result;
    }

    @Override
    public final BaseAction invert() {
        // on stays false when the feature is unsupported or there is no audio manager, so an
        // enabling switch then inverts to a switch that turns the speaker off.
        boolean on = false;
        if ((Boolean) supported.getValue()) {
            AudioManager audioManager = ((CoreApp) BaseApp.getInstance()).getAudioManager();
            if (audioManager != null) {
                on = audioManager.isSpeakerphoneOn();
            }
        }
        // Null means there is nothing to undo. For example, with enabled true, a speaker that is
        // already on gives null, and a speaker that is off gives a switch that turns it off.
        return on != enabled ? new SpeakerphoneSwitch(on) : null;
    }

    @Override
    public final String getTypeName() {
        return "SpeakerphoneSwitch";
    }
}
