/*
 * Toggle action that turns NFC on or off through NfcHelper and logs the outcome: apply checks
 * support, then either sets the state directly on the main thread or, on other threads, sets it
 * under AirplaneMode.lock and polls until the adapter reports the new state. parseJson and invert
 * build new instances from stored JSON or from the current adapter state, and addPermissions
 * declares what the change requires.
 */
package unnamed;

import android.nfc.NfcAdapter;
import android.os.Looper;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;


import org.json.JSONException;
import org.json.JSONObject;

public final class NfcSwitchAction extends BaseToggleSetting {
    public NfcSwitchAction(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A missing adapter, missing NFC support or any exception from the adapter all read as
     * disabled.
     */
    public static boolean isNfcEnabled() {
        if (NfcHelper.isNfcSupported()) {
            NfcAdapter nfcAdapter = NfcHelper.getNfcAdapter();
            if (nfcAdapter != null) {
                try {
                    return nfcAdapter.isEnabled();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return false;
    }

    /**
     * Returns false if NfcHelper rejects the change, and also if it accepts it but the adapter
     * still reports the old state after all retries.
     */
    public static boolean setNfcAndWait(boolean enabled) {
        CoreApp context = (CoreApp) BaseApp.getInstance();
        boolean ok = NfcHelper.setNfcEnabled(enabled);
        if (!ok) {
            return ok;
        }
        final int SLEEP = 200;
        // Up to 10 checks 200 ms apart, so about 10 × 200 / 1000 = 2 s of waiting, the figure the
        // timeout log prints.
        final int RETRY_COUNT = 10;
        // wait until the NFC state has actually changed
        for (int i = 0; i < RETRY_COUNT; ++i) {
            final boolean now = isNfcEnabled();
            if (now == enabled) {
                return ok;
            }
            SysUtil.sleepIfNotMain(SLEEP);
        }
        AppLog.logInfo((CoreApp) BaseApp.getInstance(), "nfc is still not " + (enabled ? "on" : "off") + " after " + (SLEEP * RETRY_COUNT / 1000) + "s");
        return false;
    }

    public static boolean isNfcSupported() {
        CoreApp context = (CoreApp) BaseApp.getInstance();
        if (!NfcHelper.isNfcSupported()) {
            return false;
        }
        // Beyond hardware support, DeviceTasks.hasPermission must also pass; isSupported and apply
        // both rely on this combined check.
        return DeviceTasks.hasPermission(context);
    }

    @Override
    public final boolean apply() {
        final boolean enabled = this.enabled;
        boolean ok;
        boolean isSupported = isNfcSupported();
        if (!isSupported) {
            AppLog.logInfo((CoreApp) BaseApp.getInstance(), "nfc switch: system not support");
            ok = false;
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            // on the main thread the change is not waited for
            CoreApp context = (CoreApp) BaseApp.getInstance();
            ok = NfcHelper.setNfcEnabled(enabled);
        } else {
            // Holding AirplaneMode.lock serializes this change-and-wait with any other code that
            // takes the same lock.
            synchronized (AirplaneMode.lock) {
                ok = setNfcAndWait(enabled);
            }
        }
        CoreApp context = (CoreApp) BaseApp.getInstance();
        StringUtils.logResult(new StringBuilder("set nfc ").append(this.enabled ? "on" : "off"), (ok ? ", ok" : ", error"), context);
        return ok;
    }

    @Override
    public final String getTitle() {
        CoreApp context = (CoreApp) BaseApp.getInstance();
        return context.getString(R.string.action_nfc_switch);
    }

    @Override
    public final void addPermissions(PermissionSet perms) {
        perms.addPermission("android.permission.WRITE_SECURE_SETTINGS");
        perms.addPermission("android.permission.NFC");
    }

    @Override
    public final String getKey() {
        return "nfcs";
    }

    @Override
    public final Feature getFeature() {
        if (NfcHelper.isNfcSupported()) {
            return Feature.adb();
        }
        return Feature.sysNotSupported();
    }

    @Override
    public final boolean isSupported() {
        return isNfcSupported();
    }

    @Override
    public final String getTypeName() {
        return "NfcSwitch";
    }

    @Override
    public final BaseAction parseJson(JSONObject o) {
        BaseAction ac;
        // A null object or a missing or non-boolean "so" key both yield an action that switches
        // NFC off; the parse error is reported first.
        if (null == o) {
            ac = new NfcSwitchAction(false);
        } else {
            try {
                ac = new NfcSwitchAction(
                        o.getBoolean("so")
                );
            } catch (JSONException e) {
                BaseApp.reportException("parse nfc", e);
                ac = new NfcSwitchAction(false);
            }
        }
        return ac;
    }

    @Override
    public final BaseAction invert() {
        // Returns an action that restores the current state only when it differs from the target;
        // null when NFC already has the target state.
        final boolean now = isNfcEnabled();
        BaseAction ac = null;
        if (now != enabled) {
            ac = new NfcSwitchAction(now);
        }
        return ac;
    }
}
