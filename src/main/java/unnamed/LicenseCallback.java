package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.playbilling.LicenseCheck;

/**
 * Takes the answer of the licence check that CoreApp starts and keeps it in the licence flags:
 * pro is set only when the check allows, and cleared when it refuses.
 */
public final class LicenseCallback implements LicenseCheck.Callback {
    public final LaunchFlags flags;
    public final CoreApp app;

    public LicenseCallback(LaunchFlags flags, CoreApp app) {
        this.flags = flags;
        this.app = app;
    }

    @Override
    public void onLicenseResult(boolean licensed) {
        flags.pro.set(licensed);
        AppLog.logInfo(app, licensed ? "license check: allowed" : "license check: not allowed");
    }
}
