package com.lorsaza.gphone.playbilling;

import android.content.Context;

/**
 * Stand-in for the licence-server check. The licence server can't be had here, so every check is
 * refused: the callback always hears "not licensed". The key is passed through untouched.
 */
public final class LicenseCheck {

    public interface Callback {
        void onLicenseResult(boolean licensed);
    }

    public static void checkLicense(Context ctx, String key, Callback callback) {
        callback.onLicenseResult(false);
    }
}
