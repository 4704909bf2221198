/*
 * Rule condition that holds when nearby Bluetooth devices are, or are not, found in the last saved
 * scan. It is stored as JSON with type tag nbt and checked against names loaded from
 * BluetoothScanner. It needs Bluetooth hardware and, except while the daily check worker runs, a
 * location mode other than off or sensors-only. The available and anyDevice flags pick one of four
 * tests: any device seen, none seen, a listed device seen, or no listed device seen. It also
 * supplies summary text, required permissions and its editor view.
 */
package unnamed;

import android.Manifest;
import android.provider.Settings;
import android.view.View;

import androidx.collection.ArraySet;

import com.lorsaza.gphone.ap.job.CheckDailyWorker;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NearBtCondition extends ConditionBase {
    /**
     * Device names to look for, compared without regard to case; when this is null and anyDevice
     * is false, matches always returns false.
     */
    public ArrayList<String> devices;
    public boolean available;
    public boolean anyDevice;

    public NearBtCondition(boolean available, boolean anyDevice, ArrayList<String> devices) {
        this.available = available;
        this.anyDevice = anyDevice;
        this.devices = devices;
    }

    /**
     * Default condition: true when any device is available.
     */
    public NearBtCondition() {
        this(true, true, null);
    }

    @Override
    public ConditionBase fromJson(JSONObject jCond) {
        // A null object, or a missing avl or adv key, falls back to the default condition; dvn is
        // optional, and without it devices stays null.
        if (jCond == null) {
            return new NearBtCondition();
        }
        try {
            ArrayList<String> devices = null;
            boolean avl = jCond.getBoolean("avl");
            boolean adv = jCond.getBoolean("adv");
            if (jCond.has("dvn")) {
                JSONArray jDevices = jCond.getJSONArray("dvn");
                int len = jDevices.length();
                devices = new ArrayList<String>(len);
                for (int i = 0; i < len; ++i) {
                    devices.add(jDevices.getString(i));
                }
            }
            return new NearBtCondition(avl, adv, devices);
        } catch (JSONException e) {
            BaseApp.reportException("parse near bt condition", e);
            return new NearBtCondition();
        }
    }

    @Override
    public boolean isSupported() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // While CheckDailyWorker is running, the location check is skipped and only the Bluetooth
        // feature decides.
        if (!CheckDailyWorker.running.get()) {
            final int locMode = LocationModeHelper.getLocationMode(app);
            // Off and sensors-only both make the condition unsupported; any other mode passes on
            // to the Bluetooth check.
            if (locMode == Settings.Secure.LOCATION_MODE_OFF ||
                    locMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                return false;
            }
        }
        return BluetoothSupport.hasBluetoothFeature();
    }

    @Override
    public String getTypeTag() {
        return "nbt";
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject jCond = new JSONObject();
            jCond.put("t", "nbt");
            jCond.put("avl", available);
            jCond.put("adv", anyDevice);
            // dvn is written only when devices is non-null, matching fromJson, which leaves
            // devices null when the key is missing.
            if (null != devices) {
                jCond.put("dvn", new JSONArray(devices));
            }
            return jCond;
        } catch (JSONException e) {
            BaseApp.reportException("near bt cond", e);
            return null;
        }
    }

    @Override
    public String getTypeName() {
        return "BtScan";
    }

    @Override
    public void describe(int detailLevel, BaseApp app, StringBuilder sb) {
        // With anyDevice false, available true and devices [Car, Watch], the header is followed by
        // avail and then a devices line showing [Car, Watch], each ending in $ and a newline.
        final String pfx = ": ";
        StringUtils.appendHeader(detailLevel, sb, pfx, getTypeName(), ", ");
        if (anyDevice) {
            sb.append(available ? "any avail devices" : "no avail devices");
        } else {
            sb.append(available ? "avail" : "not_avail");
        }
        sb.append("$\n");
        if (!anyDevice) {
            sb.append("  devices:").append(devices).append("$\n");
        }
    }

    @Override
    public String getTitle() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.cond_near_bt);
    }

    @Override
    public String getSummary() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // Four cases: available with any device, available with the listed names, not available
        // for any device, or not available for the listed names, the last shown in brackets.
        if (available) {
            if (anyDevice) {
                return app.getString(R.string.avail_any);
            }
            return getDevicesText();
        }
        if (anyDevice) {
            return app.getString(R.string.not_avail_any);
        }
        return app.getString(R.string.not_avail) + " [" + getDevicesText() + "]";
    }

    public String getDevicesText() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // A null list shows the not-specified text; otherwise TextFormatter.joinLimited builds the
        // names string.
        if (null == devices) {
            return app.getString(R.string.not_specified);
        }
        return TextFormatter.joinLimited(devices);
    }

    @Override
    public Feature getDefaultAction() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // When the location mode is usable, sysNotSupported is returned; when it is off or
        // sensors-only, the location feature is offered instead.
        final int locMode = LocationModeHelper.getLocationMode(app);
        if (locMode != Settings.Secure.LOCATION_MODE_OFF && locMode != Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
            return Feature.sysNotSupported();
        }
        return Feature.location();
    }

    @Override
    public boolean isValid() {
        // Specific-device mode needs a non-empty list, while anyDevice mode needs none; both also
        // require isSupported.
        return !(!anyDevice && AppHelpers.isNullOrEmpty(devices)) && isSupported();
    }

    @Override
    public boolean matches() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        AppLog.logInfo(app, "NearBt, rule #" + ruleId);
        // Specific-device mode with no list can never match, so it returns false before the saved
        // scan is loaded.
        if (!anyDevice && null == devices) {
            AppLog.logInfo(app, "=> F");
            return false;
        }
        // The ArraySet drops duplicate names from the saved scan, so each scanned name is compared
        // once.
        final ArraySet<String> curBtNames = new ArraySet<String>(BluetoothScanner.loadSavedDevices());
        // Set to 1 for a match and -1 for no match; only 1 makes the result true.
        int evRet = 0;
        if (available) {
            if (anyDevice) {
                evRet = curBtNames.isEmpty() ? -1 : 1;
            } else if (null != devices) {
                // Starts as no match and becomes 1 on the first hit that ignores case, so a
                // scanned CAR matches a listed Car; an empty list never matches.
                evRet = -1;
                for (String curName : curBtNames) {
                    for (String devName : devices) {
                        if (curName.equalsIgnoreCase(devName)) {
                            evRet = 1;
                            break;
                        }
                    }
                    if (1 == evRet) {
                        break;
                    }
                }
            }
        } else {
            if (anyDevice) {
                evRet = curBtNames.isEmpty() ? 1 : -1;
            } else if (null != devices) {
                // The inverse search: true unless some scanned name equals a listed one ignoring
                // case, so an empty list always gives true.
                evRet = 1;
                for (String curName : curBtNames) {
                    for (String devName : devices) {
                        if (curName.equalsIgnoreCase(devName)) {
                            evRet = -1;
                            break;
                        }
                    }
                    if (-1 == evRet) {
                        break;
                    }
                }
            } else {
                evRet = 1;
            }
        }
        final boolean rs = (1 == evRet);
        AppLog.logInfo(app, "=> " + (rs ? "T" : "F"));
        return rs;
    }

    @Override
    public void scheduleNextTrigger(RuleContext ctx, PrefSnapshot uiFlags) {
        // Sets four flags on uiFlags; ctx is not used.
        uiFlags.setting17 = true;
        uiFlags.setting01 = true;
        uiFlags.setting06 = true;
        uiFlags.setting09 = true;
    }

    @Override
    public void addPermissions(PermissionSet permissions) {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // Apps targeting Android 12 ask for the newer Bluetooth connect and scan permissions;
        // older targets get the legacy pair.
        if (DeviceInfoUtils.targetsAndroid12(app)) {
            permissions.addPermission(Manifest.permission.BLUETOOTH_CONNECT);
            permissions.addPermission(Manifest.permission.BLUETOOTH_SCAN);
        } else {
            permissions.addPermission(Manifest.permission.BLUETOOTH);
            permissions.addPermission(Manifest.permission.BLUETOOTH_ADMIN);
        }
        // Fine location is always added; background location is added too on Android 10 and newer,
        // where it is a separate permission.
        permissions.addPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (DeviceInfoUtils.isAndroid10OrNewer()) {
            permissions.addPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
    }

    @Override
    public void bindView(EditRuleWnd act, EditRuleWnd frg, View frgView, Profile profile) {
        // The holder is cached in the view tag so later binds reuse it; a tag of any other type is
        // replaced.
        Object tag = frgView.getTag();
        if (!(tag instanceof BtViewHolder)) {
            tag = new BtViewHolder(act, frg, frgView);
            frgView.setTag(tag);
        }
        ((BtViewHolder) tag).bind(this, profile);
    }
}
