/*
 * Runs as a bindable feature whose binder is a Messenger; its handler runs on the main looper and
 * ignores every message. While the service exists, it keeps a ScreenStateReceiver registered for
 * power-save and device-idle mode changes. Registration happens in onCreate after the base setup,
 * and onDestroy unregisters the receiver before the base teardown.
 */
package com.lorsaza.gphone.ap.srvc.bg;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;

import com.lorsaza.gphone.ap.srvc.ScreenStateReceiver;

import unnamed.AppLog;
import unnamed.ForegroundState;
import unnamed.BaseFeature;
import unnamed.FpMessenger;
import unnamed.SafeComponentCalls;

public final class BgMessengerSrvc extends BaseFeature {
    public static FpMessenger instance;

    public static final class IncomingHandler extends Handler {
        public IncomingHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * Built once per instance, so onBind returns the same binder to every client.
     */
    public final Messenger messenger = new Messenger(new IncomingHandler(Looper.getMainLooper()));
    public ScreenStateReceiver powerSaveReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logInfo(this, "BgMsgSrvc created, app fg mode:" + ForegroundState.getMode());

        powerSaveReceiver = new ScreenStateReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        SafeComponentCalls.registerReceiver(this, powerSaveReceiver, filter);
    }

    @Override
    public void onDestroy() {
        AppLog.logInfo(this, "BgMsgSrvc destroyed");
        // The receiver stays null until onCreate assigns it, so the check avoids unregistering
        // something that was never registered.
        if (powerSaveReceiver != null) {
            SafeComponentCalls.unregisterReceiver(this, powerSaveReceiver);
        }
        super.onDestroy();
    }
}
