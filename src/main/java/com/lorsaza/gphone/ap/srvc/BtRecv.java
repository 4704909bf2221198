package com.lorsaza.gphone.ap.srvc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import unnamed.BaseApp;
import unnamed.BluetoothUtil;

/**
 * Registered by BgSrvc for Bluetooth on/off changes, which it hands on to SysRecv as the
 * com.lorsaza.gphone.ap.conn.BtOptOn / BtOptOff local broadcasts, and for device connections,
 * which refresh the connected devices and hand each change on as BtDeviceConnected /
 * BtDeviceDisconnected with the device's "name".
 */
public final class BtRecv extends BroadcastReceiver {
    /** Connected devices by address; null until a snapshot is taken. */
    static ArrayMap<String, BluetoothDevice> connected;
    static volatile BluetoothDevice connectedDevice;

    /** Takes a new snapshot without reporting the devices already connected. */
    public static synchronized void init() {
        connected = null;
        refresh();
    }

    public static void onBoot() {
        init();
    }

    public static void startScan() {
        refresh();
    }

    /** A connected device, or null when none is connected. */
    public static BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /** Reads the connected devices again and reports the changes since the last snapshot. */
    public static synchronized void refresh() {
        final Context ctx = BaseApp.getInstance();
        final ArraySet devices = BluetoothUtil.getConnectedDevices();
        final ArrayMap<String, BluetoothDevice> now = new ArrayMap<>();
        if (devices != null) {
            for (Object device : devices) {
                now.put(((BluetoothDevice) device).getAddress(), (BluetoothDevice) device);
            }
        }
        connectedDevice = now.isEmpty() ? null : now.valueAt(0);
        final ArrayMap<String, BluetoothDevice> before = connected;
        connected = now;
        if (before == null || ctx == null) {
            return;
        }
        for (int i = 0; i < now.size(); i++) {
            if (!before.containsKey(now.keyAt(i))) {
                report(ctx, "com.lorsaza.gphone.ap.conn.BtDeviceConnected", now.valueAt(i));
            }
        }
        for (int i = 0; i < before.size(); i++) {
            if (!now.containsKey(before.keyAt(i))) {
                report(ctx, "com.lorsaza.gphone.ap.conn.BtDeviceDisconnected", before.valueAt(i));
            }
        }
    }

    static void report(Context ctx, String action, BluetoothDevice device) {
        BgSrvc.sendLocalBroadcast(ctx, action,
                new Intent().putExtra("name", BluetoothUtil.getDeviceIdentifier(device)));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())
                || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            refresh();
            return;
        }
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // Only the settled states are reported; turning on and off are skipped.
        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            case BluetoothAdapter.STATE_ON:
                BgSrvc.sendLocalBroadcast(context, "com.lorsaza.gphone.ap.conn.BtOptOn", intent);
                break;
            case BluetoothAdapter.STATE_OFF:
                BgSrvc.sendLocalBroadcast(context, "com.lorsaza.gphone.ap.conn.BtOptOff", intent);
                break;
        }
    }
}
