/*
 * Collects identifiers of nearby Bluetooth devices, saves them to the "bt_scan" prefs and
 * announces the result. ScanStopTask, posted by scheduleStop, calls startDiscovery on the shared
 * instance. startDiscovery checks permissions and the adapter, then starts classic discovery,
 * whose broadcasts the constructor's receiver hands to DiscoveryTask. If the discovery call fails,
 * startDiscovery runs startScanning directly and counts its latch down once. startScanning clears
 * foundDevices, may start a filtered BLE scan that feeds leCallback, and creates a latch. A
 * background task waits on that latch for up to 35 seconds, then persists the set and broadcasts
 * whether it changed.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.collection.ArraySet;

import com.lorsaza.gphone.ap.srvc.SysRecv;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The holder's lazy initialization creates the shared instance on first access to INSTANCE.
 * Creating it logs and registers the discovery receiver.
 */
public final class BluetoothScanner {

    public static final class SingletonHolder {
        public static final BluetoothScanner INSTANCE = new BluetoothScanner();
    }

    /**
     * Created with a 35000 ms timeout, the same length as the latch wait, and acquired only when
     * the screen is not interactive.
     */
    public final CpuWakeLock timeoutTimer;
    /**
     * Cleared, added to and copied only inside synchronized blocks on the set itself.
     * notifyResults hands listeners the live set, not a copy.
     */
    public final ArraySet<String> foundDevices;
    public final ArrayList<ScanListener> listeners;
    /**
     * Used only as the monitor while iterating listeners in notifyResults.
     */
    public final ArrayList<Object> lock;
    public BluetoothAdapter adapter;
    public BluetoothLeScanner leScanner;
    /**
     * Set at the start of startScanning and checked there to refuse overlapping passes. It is
     * cleared in startDiscovery's fallback path. The receiver passes its value at receipt time
     * into DiscoveryTask.
     */
    public boolean scanning;
    /**
     * Replaced on every startScanning call with a count of 1, or 2 when the BLE scan also started.
     * The reporting task waits on whichever latch the field holds when it runs.
     */
    public CountDownLatch latch;
    public final BluetoothAdapter.LeScanCallback leCallback;
    public final ScanCallback scanCallback;
    /**
     * Becomes true only after startLeScanner succeeds. While it is false, leCallback drops every
     * result.
     */
    public boolean leStarted;
    /**
     * Created lazily so the same ScanStopTask instance is always posted, which lets
     * removeCallbacks cancel an earlier pending post.
     */
    public StopTimer stopTimer;

    public static final class StopTimer {
        public final ScanStopTask task = new ScanStopTask();
    }

    @SuppressLint("InlinedApi")
    public void startScanning(Context ctx) {
        // A second call during a pass would replace the latch and clear results under the running
        // wait, so it returns at once.
        if (scanning) {
            return;
        }
        // One count is reserved for the classic discovery side. It rises to 2 when BLE starts, so
        // the reporter waits for both sides or the 35 s timeout.
        int latchCnt = 1;
        scanning = true;
        // Keeps the CPU awake through the scan window while the screen is off. With the screen on,
        // no wake lock is taken.
        if (!AppHelpers.isScreenInteractive()) {
            timeoutTimer.acquire();
        }
        synchronized (foundDevices) {
            foundDevices.clear();
        }
        // Listeners see the emptied set before any new result arrives.
        notifyResults();
        if (adapter == null) {
            adapter = Base64Utils.getAdapter();
        }
        if (adapter != null) {
            AppLog.logInfo(ctx, "bt_scan: start le scan, started=" + leStarted);
            // Without the BLE feature nothing starts and the latch stays at 1. If leStarted is
            // already true, no new LE scan starts either and the count stays at 1.
            if (!leStarted && !BluetoothUtil.hasBleFeature()) {
                AppLog.logInfo(ctx, "bt_scan: ignored as ble is not available on this device!");
            } else if (!leStarted) {
                boolean rc = false;
                try {
                    leScanner = adapter.getBluetoothLeScanner();
                    if (leScanner != null) {
                        rc = startLeScanner(ctx, leScanner, scanCallback);
                    }
                } catch (Throwable e) {
                    BaseApp.reportException("bt_scan: failed to start bt le scan", e);
                }
                if (rc) {
                    leStarted = true;
                    // The stopper is queued 30 s out, which is 5 s before the reporter's 35 s wait
                    // expires.
                    TaskRunner.runDelayed(new BtScanStopper(this), 30000);
                }
                if (rc) {
                    ++latchCnt;
                }
            }
        }
        latch = new CountDownLatch(latchCnt);
        TaskRunner.runAsync(new TaskRunner.SimpleTaskListener() {
            @Override
            public void onStart() {
                if (null != latch) {
                    try {
                        // Returns when the count reaches zero or after 35 s. An interrupt also
                        // falls through, so results are always reported.
                        latch.await(35000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        // waits at most the timeout, then reports what was found
                    }
                }
                Context app = BaseApp.getInstance();
                ArraySet<String> found;
                synchronized (foundDevices) {
                    // A snapshot is taken under the set's monitor so the save and compare work on
                    // a stable copy while callbacks keep adding.
                    found = new ArraySet<>(foundDevices);
                }
                AppLog.logInfo(app, "bt_scan: found " + found.size() + " bt devices - " + found);
                JsonPrefs prefs = CacheRegistry.getOrCreate(BaseApp.getInstance(), "jpref", "bt_scan");
                ArraySet<String> loadedSet = new ArraySet<>();
                prefs.readStringList("sn", loadedSet);
                // Compares the stored "sn" list with the snapshot. For example, stored {a} and
                // found {a,b} gives true and the list is rewritten. The "ut" time is written every
                // pass, so loadSavedDevices sees fresh data even when nothing changed.
                boolean sbdc = !loadedSet.equals(found);
                JsonPrefs editPrefs = CacheRegistry.getOrCreate(BaseApp.getInstance(), "jpref", "bt_scan");
                JsonPrefs.Editor editor = editPrefs.new Editor();
                if (sbdc) {
                    editor.putList("sn", found);
                }
                editor.putLong(System.currentTimeMillis(), "ut");
                editor.apply();
                AppLog.logInfo(app, "bt_scan: data " + (sbdc ? "updated" : "not change"));
                Intent intent = new Intent(app, SysRecv.class);
                intent.setAction("com.lorsaza.gphone.ap.conn.BtScanResultAvail");
                // Receivers learn through "sbdc" whether the stored set changed on this pass.
                intent.putExtra("sbdc", sbdc);
                SafeComponentCalls.sendBroadcast(app, intent);
                // handles the results on the app's coroutine scope
                DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.mainContext, null,
                        new ScanResultsTask(BluetoothScanner.this), 2);
            }
        });
    }

    public BluetoothScanner() {
        Context ctx = BaseApp.getInstance();
        AppLog.logInfo(ctx, "bt_scan: create");
        timeoutTimer = new CpuWakeLock(35000, "BtScanner");
        foundDevices = new ArraySet<>();
        listeners = new ArrayList<>();
        lock = new ArrayList<>();

        leCallback = new BluetoothAdapter.LeScanCallback() {
            @SuppressWarnings("deprecation")
            @SuppressLint("MissingPermission")
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // No adapter has been obtained yet, so no scan from this object is running.
                if (null == adapter) {
                    return;
                }
                // The permission check runs per result, so a permission revoked mid-scan stops
                // results from being recorded.
                if (!BluetoothUtil.hasBluetoothPermissions(ctx, true, false)) {
                    AppLog.logInfo(ctx, "bt_scan: le scan, ignored as no permissions!");
                    return;
                }
                if (!leStarted) {
                    return;
                }
                String id = BluetoothUtil.getDeviceId(device);
                // Devices that yield the "unknown" id are skipped, as on the discovery path.
                if (id.equals("unknown")) {
                    return;
                }
                AppLog.logInfo(ctx, "bt_scan: le scan [" + BluetoothUtil.getDeviceIdentifier(device) + ']');
                synchronized (foundDevices) {
                    foundDevices.add(id);
                }
                // Every accepted LE result notifies all listeners, so they are called once per
                // advertisement.
                notifyResults();
            }
        };

        // Adapts the newer ScanResult API to leCallback, so both LE APIs share the same checks. A
        // missing scan record is passed as null bytes.
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int cbt, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                leCallback.onLeScan(result.getDevice(), result.getRssi(),
                        record == null ? null : record.getBytes());
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context ctx, final Intent intent) {
                if (null == intent) {
                    return;
                }
                // goAsync moves the work off the receiver. The scanning flag is read now, so
                // DiscoveryTask sees the state at receipt time.
                BroadcastGoAsync.goAsync(this, new DiscoveryTask(ctx, intent, BluetoothScanner.this, scanning));
            }
        };
        SafeComponentCalls.registerReceiver(ctx, receiver, filter);
    }

    public interface ScanListener {
        /**
         * Called with the current set of found device ids.
         */
        void onScanResults(ArraySet<String> devices);
    }

    /**
     * Returns false when any precondition fails. Once the discovery call is attempted it returns
     * true, even if that call failed and the BLE fallback ran instead.
     */
    @SuppressLint("InlinedApi")
    public boolean startDiscovery() {
        Context ctx = BaseApp.getInstance();
        // A non-null adapter field is taken as a pass already in progress. The field is assigned
        // only after every check below passes.
        if (adapter != null) {
            AppLog.logInfo(ctx, "bt_scan: start, ignored as it's scanning!");
            return false;
        }
        // Apps targeting Android 12 need CONNECT and SCAN; older targets need BLUETOOTH and
        // BLUETOOTH_ADMIN. Fine location is required in both cases.
        if (DeviceInfoUtils.targetsAndroid12(ctx)) {
            if (!PermissionUtils.allGranted(ctx, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN)) {
                AppLog.logInfo(ctx, "bt_scan: start, ignored as no bluetooth permissions!");
                return false;
            }
        } else if (!PermissionUtils.allGranted(ctx, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)) {
            AppLog.logInfo(ctx, "bt_scan: start, ignored as no bluetooth permissions!");
            return false;
        }
        if (!PermissionUtils.allGranted(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
            AppLog.logInfo(ctx, "bt_scan: start, ignored as no location permissions!");
            return false;
        }
        BluetoothAdapter adapter = Base64Utils.getAdapter();
        if (adapter == null) {
            AppLog.logInfo(ctx, "bt_scan: start, ignored as BluetoothAdapter is null");
            return false;
        }
        if (adapter.isDiscovering()) {
            AppLog.logInfo(ctx, "bt_scan: start, ignored as it's discovering bt devices!");
            return false;
        }
        this.adapter = adapter;
        AppLog.logInfo(ctx, "bt_scan: start bt discovery");
        boolean rc = false;
        try {
            rc = adapter.startDiscovery();
        } catch (Throwable e) {
            AppLog.logError(ctx, "bt_scan: failed to start bt discovery", e);
        }
        if (!rc) {
            AppLog.logInfo(ctx, "bt_scan: failed to start bt discovery");
        }
        // Fallback when discovery did not start: the BLE side runs alone and the discovery count
        // is released here. With BLE started the latch goes from 2 to 1 and still waits for the
        // other count or the timeout; otherwise it goes from 1 to 0 and results are reported at
        // once.
        if (!rc) {
            startScanning(ctx);
            if (scanning) {
                if (null != latch) {
                    latch.countDown();
                }
                scanning = false;
            }
        }
        return true;
    }

    /**
     * Returns an empty set when Bluetooth is off or the last pass is 6 hours or more old. Because
     * "ut" defaults to 0, a store that was never written also counts as stale.
     */
    public static Set<String> loadSavedDevices() {
        Context ctx = BaseApp.getInstance();
        if (!BluetoothSupport.isBluetoothEnabled()) {
            return new ArraySet<>();
        }
        JsonPrefs prefs = CacheRegistry.getOrCreate(BaseApp.getInstance(), "jpref", "bt_scan");
        long ut = prefs.getLong(0L, "ut");
        // 6 * 3600000 = 21,600,000 ms. For example, data saved 7 hours ago gives an empty set.
        if (System.currentTimeMillis() >= ut + 6 * 3600000L) {
            // too old
            return new ArraySet<>();
        }
        prefs = CacheRegistry.getOrCreate(BaseApp.getInstance(), "jpref", "bt_scan");
        ArraySet<String> loadedSet = new ArraySet<>();
        prefs.readStringList("sn", loadedSet);
        return loadedSet;
    }

    @SuppressLint("InlinedApi")
    public static boolean startLeScanner(Context ctx, BluetoothLeScanner leScanner, ScanCallback scanCallback) {
        AppLog.logInfo(ctx, "bt_scan: start bt scan");
        // Uses balanced scan power, reports every match and matches aggressively, so sparse
        // advertisements are still reported.
        ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        builder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AndroidApi.enableAllPhys(AndroidApi.setLegacy(builder));
        }
        ArrayList<ScanFilter> filters = new ArrayList<>();
        // The filter compares the advertised service UUID only on the bits set in the second
        // (mask) argument.
        filters.add(new ScanFilter.Builder().setServiceUuid(
                ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb"),
                ParcelUuid.fromString("80000000-0000-0000-0000-000000000000")).build());
        try {
            // Any throwable from startScan, such as a permission error, is logged and reported as
            // false.
            leScanner.startScan(filters, builder.build(), scanCallback);
            return true;
        } catch (Throwable e) {
            AppLog.logInfo(ctx, "bt_scan: failed to start bt scan");
        }
        return false;
    }

    /**
     * Posts the shared ScanStopTask, which calls startDiscovery. Any pending post is removed
     * first, so repeated calls within the 1 s delay collapse into one run. Passing noDelay runs it
     * on the next main-loop turn.
     */
    public void scheduleStop(boolean noDelay) {
        Context ctx = BaseApp.getInstance();
        // Both permission groups must be granted, or nothing is scheduled.
        if (!BluetoothUtil.hasBluetoothPermissions(ctx, true, true)) {
            AppLog.logInfo(ctx, "bt_scan: start, ignored as no permissions!");
            return;
        }
        if (null == stopTimer) {
            stopTimer = new StopTimer();
        }
        StopTimer timer = stopTimer;
        MainThreadHandler handler = MainThreadScheduler.MAIN;
        ScanStopTask task = timer.task;
        handler.removeCallbacks(task);
        handler.postDelayed(task, noDelay ? 0L : 1000L);
    }

    public void notifyResults() {
        // The emptiness check happens outside the lock. Listeners then receive the live set while
        // it may still be growing.
        if (!listeners.isEmpty()) {
            synchronized (lock) {
                for (ScanListener sl : listeners) {
                    sl.onScanResults(foundDevices);
                }
            }
        }
    }

    public interface DeviceListener {
        /**
         * Called with a set of device ids.
         */
        void onScanResults(ArraySet<String> devices);
    }
}
