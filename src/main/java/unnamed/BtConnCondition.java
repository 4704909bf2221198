/*
 * A rule condition on Bluetooth connection state: it can require a connection or its absence, for
 * any device or for listed device IDs. It round-trips through JSON under the keys "t", "cts",
 * "adv" and "nam", and matches compares the stored IDs with those from BluetoothUtil, logging each
 * decision. It also supplies the permissions it needs and its summary and description text, and
 * binds its editor row through BtViewHolder.
 */
package unnamed;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BtConnCondition extends ConditionBase {
    public boolean connected;            // true if connected
    public boolean anyDevice;            // any device, deviceNames ignored
    /**
     * Device IDs in the form BluetoothUtil.getDeviceId gives, compared by exact string equality in
     * matches; null shows as not specified.
     */
    public ArrayList<String> deviceNames;

    /**
     * Defaults are connected, any device and no names; fromJson also falls back to this on null
     * input or a parse error.
     */
    public BtConnCondition() {
        this(true, true, null);
    }

    public BtConnCondition(boolean connected, boolean anyDevice, ArrayList<String> deviceNames) {
        this.connected = connected;
        this.anyDevice = anyDevice;
        this.deviceNames = deviceNames;
    }

    @Override
    public ConditionBase fromJson(JSONObject jn) {
        BtConnCondition cond;
        if (jn == null) {
            cond = new BtConnCondition();
        } else {
            try {
                boolean connected = jn.getBoolean("cts");
                boolean anyDevice = jn.getBoolean("adv");
                ArrayList<String> deviceNames = null;
                if (jn.has("nam")) {
                    final JSONArray ja = jn.getJSONArray("nam");
                    final int len = ja.length();
                    deviceNames = new ArrayList<>(len);
                    for (int i = 0; i < len; ++i) {
                        deviceNames.add(ja.getString(i));
                    }
                }
                cond = new BtConnCondition(connected, anyDevice, deviceNames);
            } catch (JSONException e) {
                BaseApp.reportException("parse bt conn condition", e);
                cond = new BtConnCondition();
            }
        }
        return cond;
    }

    @Override
    public void addPermissions(PermissionSet ps) {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        if (DeviceInfoUtils.targetsAndroid12(app)) {
            ps.addPermission(Manifest.permission.BLUETOOTH_CONNECT);
            ps.addPermission(Manifest.permission.BLUETOOTH_SCAN);
        } else {
            ps.addPermission("android.permission.BLUETOOTH");
            ps.addPermission("android.permission.BLUETOOTH_ADMIN");
        }
        ps.addPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public boolean isSupported() {
        return BluetoothSupport.hasBluetoothFeature();
    }

    @Override
    public JSONObject toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("t", getTypeTag());
            json.put("cts", connected);
            json.put("adv", anyDevice);
            if (deviceNames != null) {
                json.put("nam", new JSONArray(deviceNames));
            }
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("bt conn cond", e);
            return null;
        }
    }

    @Override
    public void describe(int indentLeft, @NonNull BaseApp app, @NonNull StringBuilder sbTxt) {
        StringUtils.appendHeader(indentLeft, sbTxt, ": ", getTypeName(), ", ");
        sbTxt.append(connected ? "conn" : "disconn");
        if (anyDevice) {
            sbTxt.append(", any devices");
        }
        sbTxt.append("$\n");
        // Appends the list's toString, e.g. "[a, b]", or "null" when no names are set.
        if (!anyDevice) {
            sbTxt.append("  devices:");
            sbTxt.append(deviceNames);
            sbTxt.append("$\n");
        }
    }

    /**
     * Names of the connected devices, in the form the device picker stores them, or null when
     * none is connected.
     */
    public static Set<String> getConnectedDevices() {
        final Set<BluetoothDevice> devices = BluetoothUtil.getConnectedDevices();
        if (devices == null) {
            return null;
        }
        final Set<String> names = new ArraySet<>();
        for (BluetoothDevice device : devices) {
            names.add(BluetoothUtil.getDeviceId(device));
        }
        return names;
    }

    public String getDeviceText() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        // An empty list is not treated as unspecified; it goes to joinLimited.
        if (deviceNames == null) {
            return app.getString(R.string.not_specified);
        }
        return TextFormatter.joinLimited(deviceNames);
    }

    @Override
    public boolean isValid() {
        // Needs anyDevice or at least one name before the Bluetooth feature is checked; e.g.
        // anyDevice false with an empty list gives false.
        if (anyDevice || !AppHelpers.isNullOrEmpty(deviceNames)) {
            return isSupported();
        } else {
            return false;
        }
    }

    @Override
    public boolean matches() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();

        final boolean btOn = BluetoothSupport.isBluetoothEnabled();
        boolean bySelection = false;

        if (anyDevice || deviceNames != null) {
            if (connected) {
                if (btOn) {
                    if (anyDevice) {
                        final Set<String> devices = getConnectedDevices();
                        if (devices != null) {
                            bySelection = true;
                        }
                    } else {
                        final Set<String> devices = getConnectedDevices();
                        if (devices != null && deviceNames != null) {
                            for (String name : deviceNames) {
                                if (devices.contains(name)) {
                                    bySelection = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                if (anyDevice) {
                    final Set<String> devices = getConnectedDevices();
                    bySelection = devices == null;
                } else {
                    final Set<String> devices = getConnectedDevices();
                    if (devices != null && deviceNames != null) {
                        // true as soon as one of the devices is not connected
                        for (String name : deviceNames) {
                            if (!devices.contains(name)) {
                                bySelection = true;
                                break;
                            }
                        }
                    } else {
                        bySelection = true;
                    }
                }
            }
        } // device specified

        AppLog.logInfo(app, getTypeName() + ", rule #" + ruleId);
        AppLog.logInfo(app, "=> " + (bySelection ? 'T' : 'F') + ", bt option=" + btOn +
                ", " + (connected ? "conn" : "disconn") +
                (anyDevice ? ", any devices" : ""));
        // Queries the connected devices again for the log, separately from the query the result
        // used.
        final Set<String> devices = getConnectedDevices();
        if (devices != null) {
            for (String name : devices) {
                AppLog.logInfo(app, "=> " + name);
            }
        } else {
            AppLog.logInfo(app, "=> no connected devices");
        }

        return bySelection;
    }

    @Override
    public String getTypeTag() {
        return "btc";
    }

    @Override
    public String getTypeName() {
        return "BtConn";
    }

    @Override
    public String getSummary() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        if (connected) {
            if (anyDevice) {
                return app.getString(R.string.conn_any);
            } else {
                return StringUtils.joinWith(app.getString(R.string.conn_to), " ", getDeviceText());
            }
        } else {
            if (anyDevice) {
                return app.getString(R.string.not_connected);
            } else {
                return StringUtils.joinWith(app.getString(R.string.disconn_from), " ", getDeviceText());
            }
        }
    }

    @Override
    public void bindView(@NonNull final EditRuleWnd wnd, @NonNull final EditRuleWnd wnd2,
                           @NonNull final View vg, @NonNull final Profile rule) {
        Object cv = vg.getTag();
        if (!(cv instanceof BtViewHolder)) {
            cv = new BtViewHolder(wnd, wnd2, vg);
            vg.setTag(cv);
        }
        final BtViewHolder cv2 = (BtViewHolder) cv;
        cv2.bind(this, rule);
    }

    @Override
    public void scheduleNextTrigger(RuleContext ctx, PrefSnapshot pref) {
        // Computes no time; it only sets setting06 on the snapshot.
        pref.setting06 = true;
    }

    @NonNull
    @Override
    public String getTitle() {
        return BaseApp.getInstance().getString(R.string.cond_bt_conn);
    }

}
