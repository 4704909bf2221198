/*
 * Registers four named request handlers when the provider is created; three of them are
 * CodeHandler instances that differ only in their integer code. isEnabled reads the enabled flag
 * of the running application instance.
 */
package com.lorsaza.gphone.ap.srvc.bg.ipc;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Random;

import unnamed.BaseApp;
import unnamed.BpIpcProviderBase;
import unnamed.CodeHandler;
import unnamed.NotificationsBundleState;

public final class MyBpIpcProvider extends BpIpcProviderBase {
    public static boolean isEnabled() {
        final Random random = CoreApp.random;
        return ((CoreApp) BaseApp.getInstance()).enabled;
    }

    @Override
    public boolean onCreate() {
        super.onCreate();

        register("GetActiveNotifications", new CodeHandler(1));
        register("GetSnoozedNotifications", new NotificationsBundleState());

        register("IsNotificationListenerServiceConnected", new CodeHandler(2));

        register("ClearBgLog", new CodeHandler(0));
        return false;
    }

}
