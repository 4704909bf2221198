/*
 * Decides whether the phone is connected to, or disconnected from, cell towers: either any tower,
 * or those whose descriptions contain one of the configured names. The condition saves itself
 * through toJson and reads itself back through fromJson, using the keys "cts", "adv" and "nam". On
 * each call, matches reads the current cells from PhoneStateRecv.INSTANCE. isValid combines the
 * name rule with isSupported, which needs telephony and, outside the daily check, a location mode
 * that is not off. getSummary, describe and bindView present the same three fields to the rule
 * editor.
 */
package unnamed;

import android.provider.Settings;
import android.view.View;

import com.lorsaza.gphone.ap.job.CheckDailyWorker;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.PhoneStateRecv;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rule condition which depends on the cell tower connection, either connected to
 * the given cells or disconnected from them.
 */
public final class CellTowerConnCondition extends ConditionBase {
    /**
     * True when the rule wants the phone connected, false when it wants it disconnected.
     */
    public boolean connected;
    /**
     * When true, the name list is ignored and any cell counts.
     */
    public boolean anyDevice;
    /**
     * Substrings searched for in each cell description. Null means no names were configured, which
     * matches() treats as never matching unless anyDevice is set.
     */
    public List<String> deviceNames;

    public CellTowerConnCondition() {
        // Default is no names and connected to any cell; it is also the result for null or
        // unreadable JSON.
        this(null, true, true);
    }

    public CellTowerConnCondition(final ArrayList<String> deviceNames, boolean connected, boolean anyDevice) {
        this.connected = connected;
        this.anyDevice = anyDevice;
        this.deviceNames = deviceNames;
    }

    @Override
    public final ConditionBase fromJson(JSONObject j) {
        if (j == null) {
            return new CellTowerConnCondition();
        }
        try {
            // getBoolean throws when "cts" or "adv" is missing, so such input falls through to the
            // catch and yields the default condition.
            final boolean cts = j.getBoolean("cts");
            final boolean adv = j.getBoolean("adv");
            ArrayList<String> names = null;
            // "nam" is optional; without it the names stay null, which is what toJson writes for a
            // null list.
            if (j.has("nam")) {
                names = new ArrayList<>();
                final JSONArray arr = j.getJSONArray("nam");
                for (int i = 0, count = arr.length(); i < count; ++i) {
                    names.add(arr.getString(i));
                }
            }
            return new CellTowerConnCondition(names, cts, adv);
        } catch (JSONException e) {
            // A bad element in "nam" also lands here, and the names read so far are discarded.
            BaseApp.reportException("parse cell tower conn condition", e);
        }
        return new CellTowerConnCondition();
    }

    @Override
    public final void addPermissions(PermissionSet permissionSet) {
        permissionSet.addPermission("android.permission.READ_PHONE_STATE");
        permissionSet.addPermission("android.permission.ACCESS_FINE_LOCATION");
        // Background location is only requested on Android 10 or newer.
        if (DeviceInfoUtils.isAndroid10OrNewer()) {
            permissionSet.addPermission("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
    }

    @Override
    public final boolean isSupported() {
        // While CheckDailyWorker is running, the location-mode check is skipped and only telephony
        // decides.
        if (!CheckDailyWorker.running.get()) {
            final CoreApp context = (CoreApp) BaseApp.getInstance();
            if (LocationModeHelper.getLocationMode(context) == Settings.Secure.LOCATION_MODE_OFF) {
                return false;
            }
        }
        return DeviceTelephony.hasTelephony();
    }

    @Override
    public final JSONObject toJson() {
        JSONObject j = null;
        try {
            j = new JSONObject();
            // "t" carries the type tag "ctc" alongside the condition's own fields.
            j.put("t", getTypeTag());
            j.put("cts", connected);
            j.put("adv", anyDevice);
            if (deviceNames != null) {
                j.put("nam", new JSONArray(deviceNames));
            }
        } catch (JSONException e) {
            BaseApp.reportException("cell tower conn cond", e);
            // Returns null on failure, so callers never get a half-filled object.
            j = null;
        }
        return j;
    }

    @Override
    public final void describe(int format, BaseApp context, StringBuilder sb) {
        StringUtils.appendHeader(format, sb, ": ", getTypeName(), ", ");
        sb.append(connected ? "conn" : "disconn");
        if (anyDevice) {
            sb.append(", any devices");
        }
        // Each line ends with '$' and a newline. The device line is added only when specific
        // devices are required, and prints the list's own toString form.
        sb.append('$').append('\n');
        if (!anyDevice) {
            sb.append("  devices:").append(deviceNames).append('$').append('\n');
        }
    }

    @Override
    public final String getTypeTag() {
        return "ctc";
    }

    @Override
    public final String getTypeName() {
        return "CellTowerConn";
    }

    public final String getDeviceNamesText() {
        String names = null;
        if (deviceNames != null) {
            names = TextFormatter.joinLimited(deviceNames);
        }
        // Covers both a null list and a null result from joinLimited, so the caller always gets
        // displayable text.
        if (names == null) {
            names = BaseApp.getInstance().getString(R.string.not_specified);
        }
        return names;
    }

    /**
     * Valid needs either anyDevice or at least one name. An empty list with anyDevice false is
     * invalid, even though matches() would still evaluate it.
     */
    @Override
    public final boolean isValid() {
        // isSupported() checks for telephony support.
        return (anyDevice || (deviceNames != null && !deviceNames.isEmpty())) && isSupported();
    }

    @Override
    public final boolean matches() {
        // Without names and without anyDevice nothing can be checked, so neither the connected nor
        // the disconnected case matches.
        if (!anyDevice && deviceNames == null) {
            return false;
        }

        // Check for connection criterion.
        CellStateListener apiInstance = PhoneStateRecv.INSTANCE;
        // Cells are reloaded on every call and reduced to their describe() strings, so every
        // comparison below is a plain substring test.
        apiInstance.loadCells();
        final ArrayList<String> connectedCells = new ArrayList<>();
        for (Object key : apiInstance.cells) {
            connectedCells.add(((LogEventKey) key).describe());
        }

        boolean match = false;
        // In connected mode, a network operator code of "0" never matches, whatever cells are
        // listed.
        if (connected) {
            // is connected
            if (ObjectUtils.equal(TelephonyHelper.getNetworkOperatorCode(), "0")) {
                match = false;
            } else if (anyDevice) { // Match any device
                match = !connectedCells.isEmpty();
            } else {
                if (!connectedCells.isEmpty()) {
                    if (deviceNames != null) {
                        // Stops at the first pair where a cell description contains a name. For
                        // example, names ["12"] against cells ["x120"] match, because "x120"
                        // contains "12".
                        for (String device : deviceNames) {
                            for (String cell : connectedCells) {
                                if (cell.contains(device)) {
                                    match = true;
                                    break;
                                }
                            }
                            if (match) {
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // is disconnected
            if (anyDevice) { // Match not-connecting to any device
                // With anyDevice, disconnected means the cell list is empty.
                match = connectedCells.isEmpty();
            } else {
                if (!connectedCells.isEmpty()) {
                    if (deviceNames != null) {
                        // Starts true, so an empty name list with cells present still matches.
                        match = true;
                        for (String device : deviceNames) {
                            for (String cell : connectedCells) {
                                // False once some cell contains some name. For example, cells ["A",
                                // "B"] with names ["A"] do not match, because "A" contains "A".
                                if (cell.contains(device)) {
                                    match = false;
                                    break;
                                }
                            }
                            if (!match) {
                                break;
                            }
                        }
                    }
                } else {
                    // No cells at all means the phone is disconnected from every named cell, so
                    // the condition holds.
                    match = true;
                }
            }
        }

        return match;
    }

    @Override
    public final String getSummary() {
        final CoreApp context = (CoreApp) BaseApp.getInstance();
        // Picks one of four texts from connected and anyDevice. The specific cases append the
        // joined names, or the not-specified text when none are set.
        if (connected) {
            if (anyDevice) {
                return context.getString(R.string.conn_any);
            } else {
                return String.format("%s %s", context.getString(R.string.conn_to), getDeviceNamesText());
            }
        } else {
            if (anyDevice) {
                return context.getString(R.string.not_connected);
            } else {
                return String.format("%s %s", context.getString(R.string.disconn_from), getDeviceNamesText());
            }
        }
    }

    @Override
    public final Feature getDefaultAction() {
        final CoreApp context = (CoreApp) BaseApp.getInstance();
        // Points to the location feature when location is off; otherwise reports the system as
        // unsupported.
        if (LocationModeHelper.getLocationMode(context) == Settings.Secure.LOCATION_MODE_OFF) {
            return Feature.location();
        }
        return Feature.sysNotSupported();
    }

    @Override
    public final void bindView(final EditRuleWnd topWnd, final EditRuleWnd activity, final View view, final Profile data) {
        Object tag = view.getTag();
        // Any tag that is not a BtViewHolder is replaced, so each view gets one holder that later
        // binds reuse.
        if (!(tag instanceof BtViewHolder)) {
            tag = new BtViewHolder(topWnd, activity, view);
            view.setTag(tag);
        }
        BtViewHolder holder = (BtViewHolder) tag;
        holder.bind(this, data);
    }

    @Override
    public final void scheduleNextTrigger(RuleContext ruleContext, PrefSnapshot target) {
        // Only sets setting28 on the snapshot; no time is computed here.
        target.setting28 = true;
    }

    @Override
    public final String getTitle() {
        return BaseApp.getInstance().getString(R.string.cond_cell_tower_conn);
    }
}
