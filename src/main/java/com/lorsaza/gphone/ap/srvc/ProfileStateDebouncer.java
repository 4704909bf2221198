/*
 * A delayed task that BgSrvc creates with a 200 ms delay. When it runs, it sends
 * ProfileOrRuleStateChanged as a local broadcast with no extras and does not use its BgSrvc
 * argument.
 */
package com.lorsaza.gphone.ap.srvc;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Random;

import unnamed.BaseApp;
import unnamed.DelayedTask;

public final class ProfileStateDebouncer extends DelayedTask<BgSrvc> {

    public ProfileStateDebouncer(long delayMillis, BgSrvc arg) {
        super(delayMillis, arg);
    }

    @Override
    public final void execute(BgSrvc arg) {
        Random random = CoreApp.random;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        BgSrvc.sendLocalBroadcast(app, "com.lorsaza.gphone.ap.BgSrvc.ProfileOrRuleStateChanged", null);
    }

}
