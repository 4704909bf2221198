/*
 * Handles the battery, headset, screen, power-save, idle and desktop-mode actions that BgSrvc
 * registers for its screenReceiver. Each action is turned into an int id through
 * BgSrvc.actionIdMap, which is built the first time it is needed, and a switch on that id decides
 * the outcome. Battery changes are relayed as a local broadcast without extras. Headset and
 * desktop-mode events are relayed with the original extras. Screen on and off go through
 * BgSrvc.sendScreenStateBroadcast, and power-save and idle changes are only logged. Nothing
 * happens unless the service is running.
 */
package com.lorsaza.gphone.ap.srvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.collection.MutableObjectIntMap;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Random;

import unnamed.BaseApp;
import unnamed.BatteryUtil;
import unnamed.RunLogHelper;

public final class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (null != intent && null != context) {
            Resources res = context.getResources();
            if (null != res) {
                // Broadcasts that arrive before onCreate sets serviceState to 2, or after
                // onDestroy resets it, are dropped here.
                if (2 == BgSrvc.serviceState.get() && null != BgSrvc.instance) {
                    String action = intent.getAction();
                    if (TextUtils.isEmpty(action))
                        return;

                    // Double-checked creation: the unlocked null check keeps the common path
                    // lock-free, and the second check under BgSrvc.class stops two threads from
                    // both building the map. The map is assigned before it is filled, so the first
                    // check alone does not guarantee a filled map.
                    if (null == BgSrvc.actionIdMap) {
                        synchronized (BgSrvc.class) {
                            if (null == BgSrvc.actionIdMap) {
                                final int size = 8;
                                BgSrvc.actionIdMap = new MutableObjectIntMap<>(size);
                                BgSrvc.actionIdMap.set(Intent.ACTION_BATTERY_CHANGED, BgSrvc.BATTERY_CHANGED_ID);
                                BgSrvc.actionIdMap.set(Intent.ACTION_HEADSET_PLUG, BgSrvc.HEADSET_PLUG_ID);
                                BgSrvc.actionIdMap.set(Intent.ACTION_SCREEN_ON, BgSrvc.SCREEN_ON_ID);
                                BgSrvc.actionIdMap.set(Intent.ACTION_SCREEN_OFF, BgSrvc.SCREEN_OFF_ID);
                                BgSrvc.actionIdMap.set("android.app.action.ENTER_KNOX_DESKTOP_MODE", BgSrvc.ENTER_KNOX_DESKTOP_MODE_ID);
                                BgSrvc.actionIdMap.set("android.app.action.EXIT_KNOX_DESKTOP_MODE", BgSrvc.EXIT_KNOX_DESKTOP_MODE_ID);
                                BgSrvc.actionIdMap.set(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED, BgSrvc.POWER_SAVE_MODE_CHANGED_ID);
                                BgSrvc.actionIdMap.set(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED, BgSrvc.DEVICE_IDLE_MODE_CHANGED_ID);
                            }
                        }
                    }

                    // An action with no entry gets -1, is logged and is ignored.
                    final int id = BgSrvc.actionIdMap.getOrDefault(action, -1);

                    if (id == -1) {
                        RunLogHelper.logEvent(context, "error when mapping "
                                + action + " to ID.");
                        return;
                    }

                    switch (id) {
                        case BgSrvc.BATTERY_CHANGED_ID:
                            BgSrvc.sendLocalBroadcast(context, "com.lorsaza.gphone.ap.BgSrvc.ACTION_BATTERY_CHANGED", null);
                            break;
                        // Screen on and off take the same path. sendScreenStateBroadcast re-reads
                        // the wake flags rather than relying on the action, so a broadcast goes
                        // out only when the state really changed.
                        case BgSrvc.SCREEN_ON_ID:
                        case BgSrvc.SCREEN_OFF_ID:
                            BgSrvc.sendScreenStateBroadcast();
                            break;

                        case BgSrvc.HEADSET_PLUG_ID:
                            // The original intent is passed along, so its extras are copied into
                            // the relayed broadcast.
                            BgSrvc.sendLocalBroadcast(context, "com.lorsaza.gphone.ap.BgSrvc.ACTION_HEADSET_PLUG",
                                    intent);
                            break;
                        case BgSrvc.ENTER_KNOX_DESKTOP_MODE_ID:
                            BgSrvc.sendLocalBroadcast(context, "android.app.action.ENTER_KNOX_DESKTOP_MODE",
                                    intent);
                            break;
                        case BgSrvc.EXIT_KNOX_DESKTOP_MODE_ID:
                            BgSrvc.sendLocalBroadcast(context, "android.app.action.EXIT_KNOX_DESKTOP_MODE",
                                    intent);
                            break;
                        case BgSrvc.POWER_SAVE_MODE_CHANGED_ID: {
                            Random random = CoreApp.random;
                            CoreApp app = (CoreApp) BaseApp.getInstance();
                            PowerManager mgr = (PowerManager) app.getSystemService(
                                    Context.POWER_SERVICE);
                            if (null != mgr) {
                                // The battery level is multiplied by 100 and truncated to an int.
                                // For example, 0.555 gives 55.
                                RunLogHelper.logEvent(context, "power save mode: " + mgr.isPowerSaveMode() +
                                        ", cur pwr: " + BatteryUtil.getChargerName().toLowerCase() + ", " +
                                        (int) (BatteryUtil.getBatteryLevel() * 100.0F) +
                                        "%");
                            }
                            break;
                        }
                        case BgSrvc.DEVICE_IDLE_MODE_CHANGED_ID: {
                            Random random = CoreApp.random;
                            CoreApp app = (CoreApp) BaseApp.getInstance();
                            PowerManager mgr = (PowerManager) app.getSystemService(
                                    Context.POWER_SERVICE);
                            if (null != mgr) {
                                RunLogHelper.logEvent(context, "device idle mode: " + mgr.isDeviceIdleMode());
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

}
