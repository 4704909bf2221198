/*
 * Turns a change in the rotation setting, seen through MobileRotationSetting, into the local
 * broadcast AutoRotateChanged. The broadcast is sent from the application context with no extras.
 */
package com.lorsaza.gphone.ap.srvc;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Random;

import unnamed.BaseApp;
import unnamed.MobileRotationSetting;

public final class AutoRotateObserver extends MobileRotationSetting {

    @Override
    public final void onSettingChanged() {
        Random random = CoreApp.random;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        BgSrvc.sendLocalBroadcast(app, "com.lorsaza.gphone.ap.BgSrvc.AutoRotateChanged",
                null);
    }

}
