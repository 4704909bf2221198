/*
 * Turns a change in the data-roaming setting, seen through DataRoamingSetting, into the local
 * broadcast DataRoamingOptionChanged. The broadcast is sent from the application context with no
 * extras.
 */
package com.lorsaza.gphone.ap.srvc;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Random;

import unnamed.BaseApp;
import unnamed.DataRoamingSetting;

public final class DataRoamingObserver extends DataRoamingSetting {

    @Override
    public final void onSettingChanged() {
        Random random = CoreApp.random;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        BgSrvc.sendLocalBroadcast(app, "com.lorsaza.gphone.ap.BgSrvc.DataRoamingOptionChanged",
                null);
    }

}
