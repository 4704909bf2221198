package unnamed;

import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;

import androidx.collection.MutableScatterSet;
import androidx.collection.ScatterSet;

import com.lorsaza.gphone.ap.job.CheckDailyWorker;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ---------------------------
// NearWifiCond — rule condition on nearby WiFi networks found by a scan:
// either any network (advanced mode) or one of the configured SSIDs,
// required to be present or absent
// ---------------------------
public final class NearWifiCond extends ConditionBase {

    // ---------------------------
    // available — when true requires a matching network; when false requires none
    // ---------------------------
    public boolean available;

    // ---------------------------
    // advanced — when true, any nearby network counts instead of the configured SSIDs
    // ---------------------------
    public boolean advanced;

    // ---------------------------
    // ssids — configured SSIDs to match against scan results; may be null
    // ---------------------------
    public ArrayList<String> ssids;

    // ---------------------------
    // NearWifiCond — no-arg constructor, defaults: available=true, advanced=true, ssids=null
    // ---------------------------
    public NearWifiCond() {
        // Default: any nearby network must be present.
        this(true, true, null);
    }

    // ---------------------------
    // getTitle — returns the localized string for the condition UI title
    // ---------------------------
    @Override
    public final String getTitle() {
        return BaseApp.getInstance().getString(R.string.cond_near_wifi);
    }

    // ---------------------------
    // fromJson — deserializes a NearWifiCond from persisted JSON,
    // parsing available flag, advanced flag, and optional SSID list
    //
    // Args:
    // - json: JSON representation
    // Returns:
    // - ConditionBase: new NearWifiCond instance
    // ---------------------------
    @Override
    public final ConditionBase fromJson(JSONObject json) {
        final NearWifiCond cond;
        if (json == null) {
            cond = new NearWifiCond();
        } else {
            try {
                // Both "avl" and "adv" are required. A missing one throws and falls back to the
                // defaults. "sid" is optional, and when it is absent ssids stays null.
                final boolean availableFlag = json.getBoolean("avl");
                final boolean advancedFlag = json.getBoolean("adv");
                ArrayList<String> ssidList = null;
                if (json.has("sid")) {
                    final JSONArray ssidArray = json.getJSONArray("sid");
                    final int count = ssidArray.length();
                    ssidList = new ArrayList<String>(count);
                    for (int i = 0; i < count; ++i) {
                        ssidList.add(ssidArray.getString(i));
                    }
                }
                cond = new NearWifiCond(availableFlag, advancedFlag, ssidList);
            } catch (JSONException e) {
                BaseApp.reportException("parse near wifi condition", e);
                // A partly read object is dropped entirely in favour of the defaults.
                return new NearWifiCond();
            }
        }
        return cond;
    }

    // ---------------------------
    // requestPermissions — declares fine location (plus background location when required),
    // WiFi state, and on API 28+ WiFi change permissions
    //
    // Args:
    // - actionHolder: PermissionSet accumulating required permissions
    // ---------------------------
    @Override
    public final void addPermissions(PermissionSet actionHolder) {
        actionHolder.addPermission("android.permission.ACCESS_FINE_LOCATION");
        // Background location is requested only on Android 10 and newer.
        if (DeviceInfoUtils.isAndroid10OrNewer()) {
            actionHolder.addPermission(
                    "android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        actionHolder.addPermission("android.permission.ACCESS_WIFI_STATE");
        // Added only from API 28 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            actionHolder.addPermission("android.permission.CHANGE_WIFI_STATE");
        }
    }

    // ---------------------------
    // isScanAvailable — checks whether WiFi scanning is available,
    // considering worker state, location mode, and the scan-always setting
    //
    // Returns:
    // - boolean: true if scan is available
    // ---------------------------
    @Override
    public final boolean isSupported() {
        final CoreApp appContext = (CoreApp) BaseApp.getInstance();
        final boolean locationAvailable;
        // While CheckDailyWorker is running, scanning is reported as available without any further
        // checks.
        if (CheckDailyWorker.running.get()) {
            locationAvailable = true;
        } else {
            locationAvailable = false;
            final int locationMode = LocationModeHelper.getLocationMode(appContext);
            // Location modes 0 and 1 give false here. Any other mode goes on to the airplane-mode
            // and Wi-Fi checks.
            if (locationMode != 0 && locationMode != 1) {
                // Reported as available while an airplane-mode switch is in progress.
                if (AirplaneMode.isSwitching()) {
                    return true;
                }
                final WifiManager wifiMgr = appContext.getWifiManager();
                if (wifiMgr == null) {
                    return false;
                }
                // True only when scanning is allowed with Wi-Fi turned off. A null WifiManager
                // gives false.
                return wifiMgr.isScanAlwaysAvailable();
            }
        }
        return locationAvailable;
    }

    // ---------------------------
    // toJson — serializes the condition to JSON with type "nwf",
    // available flag, advanced flag, and optional SSID list
    //
    // Returns:
    // - JSONObject: persisted representation, or null on failure
    // ---------------------------
    @Override
    public final JSONObject toJson() {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("t", "nwf");
            json.put("avl", this.available);
            json.put("adv", this.advanced);
            // A null list omits "sid", so fromJson restores null. An empty list is written as []
            // and comes back empty, not null. evaluate treats those two cases differently.
            if (this.ssids != null) {
                final JSONArray ssidArray = new JSONArray(this.ssids);
                json.put("sid", ssidArray);
            }
        } catch (JSONException e) {
            BaseApp.reportException("near wifi cond", e);
            // Returns null on failure, so callers must handle a missing object.
            json = null;
        }
        return json;
    }

    // ---------------------------
    // describe — appends a human-readable description showing availability state,
    // advanced mode, and configured SSIDs
    //
    // Args:
    // - indentLevel: indentation level for output
    // - appContext: the app context (unused)
    // - outputBuilder: StringBuilder to append description text
    // ---------------------------
    @Override
    public final void describe(int indentLevel, BaseApp appContext, StringBuilder outputBuilder) {
        StringUtils.appendPrefix(indentLevel, outputBuilder, ": ", "WifiScan", ", ");

        if (this.advanced) {
            outputBuilder.append(this.available ? "any avail devices" : "no avail devices");
        } else {
            final String availKey = this.available ? "avail" : "not_avail";
            outputBuilder.append(availKey);
        }
        // Lines in this description end with "$\n".
        outputBuilder.append("$\n");

        if (!this.advanced) {
            outputBuilder.append("  ssids:");
            // The list is printed via toString, which appears as "null" when no list is set.
            outputBuilder.append(this.ssids);
            outputBuilder.append("$\n");
        }
        return;
    }

    // ---------------------------
    // getSsidsText — returns the configured SSIDs as text,
    // or a localized "not specified" string if none set
    // ---------------------------
    public final String getSsidsText() {
        final CoreApp appContext = (CoreApp) BaseApp.getInstance();
        final ArrayList<String> ssidList = this.ssids;
        if (ssidList == null) {
            final int resId = R.string.not_specified;
            return appContext.getString(resId);
        }
        return TextFormatter.joinLimited(ssidList);
    }

    // ---------------------------
    // checkCondition — verifies that configuration is valid (SSIDs required
    // unless in advanced mode) and scan availability is satisfied
    //
    // Returns:
    // - boolean: true if the condition is properly configured and evaluable
    // ---------------------------
    @Override
    public final boolean isValid() {
        // A non-advanced condition with a null or empty list cannot be evaluated. Advanced mode
        // ignores the list.
        if (!this.advanced && AppHelpers.isNullOrEmpty(this.ssids)) {
            return false;
        }
        return this.isSupported();
    }

    // ---------------------------
    // evaluate — collects nearby WiFi SSIDs and checks them against
    // the configured SSID list or advanced mode, then returns the
    // availability condition result
    //
    // Returns:
    // - boolean: true if the WiFi condition is satisfied
    // ---------------------------
    @Override
    public final boolean matches() {
        final CoreApp appContext = (CoreApp) BaseApp.getInstance();
        AppLog.logInfo(appContext, "NearWifi, rule #" + this.ruleId);
        boolean result;
        // A null list in non-advanced mode is always false, whatever available says. An empty list
        // goes on to the checks below instead.
        if (!this.advanced && this.ssids == null) {
            result = false;
            AppLog.logInfo(appContext, "=> F");
        } else {
            final MutableScatterSet<String> ssidSet =
                    new MutableScatterSet<String>();
            // collectSsids fills the Set returned here. In advanced mode, result is read from the size of
            // the set behind that wrapper.
            final Set<String> nearbyDevices = ssidSet.asMutableSet();
            WifiUtil.collectSsids(nearbyDevices, 2);

            if (this.available) {
                if (!this.advanced) {
                    if (this.ssids != null) {
                        final Iterator<String> ssidIterator =
                                nearbyDevices.iterator();
                        while (ssidIterator.hasNext()) {
                            final String scannedSsid = ssidIterator.next();
                            final Iterator<String> configIterator =
                                    this.ssids.iterator();
                            while (configIterator.hasNext()) {
                                final String configSsid = configIterator.next();
                                // Comparison is case-insensitive, and the first pair that matches
                                // ends the search. Example: configured ["Home"] against scanned
                                // {"home", "x"} gives true.
                                if (scannedSsid.equalsIgnoreCase(configSsid)) {
                                    result = true;
                                    AppLog.logInfo(appContext,
                                            "=> ".concat(result ? "T" : "F"));
                                    return result;
                                }
                            }
                        }
                    }
                    // Reached when nothing matched, including when the configured list is empty.
                    result = false;
                } else {
                    result = nearbyDevices.size() != 0;
                    AppLog.logInfo(appContext,
                            "=> ".concat(result ? "T" : "F"));
                    return result;
                }
            } else {
                if (this.advanced) {
                    result = nearbyDevices.size() == 0;
                    AppLog.logInfo(appContext,
                            "=> ".concat(result ? "T" : "F"));
                    return result;
                }
                // Absence mode: seeing any configured SSID gives false.
                if (this.ssids != null) {
                    final Iterator<String> ssidIterator =
                            nearbyDevices.iterator();
                    while (ssidIterator.hasNext()) {
                        final String scannedSsid = ssidIterator.next();
                        final Iterator<String> configIterator =
                                this.ssids.iterator();
                        while (configIterator.hasNext()) {
                            final String configSsid = configIterator.next();
                            if (scannedSsid.equalsIgnoreCase(configSsid)) {
                                result = false;
                                AppLog.logInfo(appContext,
                                        "=> ".concat(result ? "T" : "F"));
                                return result;
                            }
                        }
                    }
                }
                // True when no configured SSID was seen, and also when the configured list is
                // empty.
                result = true;
            }
            AppLog.logInfo(appContext,
                    "=> ".concat(result ? "T" : "F"));
        }
        return result;
    }

    // ---------------------------
    // getType — returns the type key "nwf" used for JSON deserialization
    // ---------------------------
    @Override
    public final String getTypeTag() {
        // Must match the "t" value written by toJson.
        return "nwf";
    }

    // ---------------------------
    // getName — returns the display name "WifiScan"
    // ---------------------------
    @Override
    public final String getTypeName() {
        return "WifiScan";
    }

    // ---------------------------
    // getSummary — returns a short summary based on availability state,
    // advanced mode, and configured SSIDs
    //
    // Returns:
    // - String: summary text for UI display
    // ---------------------------
    @Override
    public final String getSummary() {
        final CoreApp appContext = (CoreApp) BaseApp.getInstance();
        final boolean availFlag = this.available;
        final String summary;
        if (availFlag) {
            if (this.advanced) {
                summary = appContext.getString(R.string.avail_any);
            } else {
                summary = this.getSsidsText();
            }
        } else {
            if (this.advanced) {
                summary = appContext.getString(R.string.not_avail_any);
            } else {
                final int notAvailResId = R.string.not_avail;
                // Example shape: the not-available text followed by " [" plus the SSID text plus
                // "]".
                summary = appContext.getString(notAvailResId) + " [" +
                        this.getSsidsText() + "]";
            }
        }

        return summary;
    }

    // ---------------------------
    // getChecker — returns the shared WiFi scan feature unless the location mode
    // is 0 or 1, in which case the location feature is returned
    //
    // Returns:
    // - Feature: WiFi scan or location feature checker
    // ---------------------------
    @Override
    public final Feature getDefaultAction() {
        final CoreApp appContext = (CoreApp) BaseApp.getInstance();
        final int locationMode = LocationModeHelper.getLocationMode(appContext);
        final Feature resultFeature;
        // Uses the same mode 0/1 test as isScanAvailable. In those modes the location feature is
        // checked instead of Wi-Fi scan.
        if (locationMode != 0 && locationMode != 1) {
            if (Feature.WifiScanFeature.instance == null) {
                synchronized (Feature.WifiScanFeature.class) {
                    // The second check runs under the class lock, so threads that race here create
                    // only one instance.
                    if (Feature.WifiScanFeature.instance == null) {
                        Feature.WifiScanFeature.instance = new Feature.WifiScanFeature();
                    }
                }
            }
            resultFeature = Feature.WifiScanFeature.instance;
        } else {
            resultFeature = Feature.location();
        }
        return resultFeature;
    }

    // ---------------------------
    // bindEditView — binds this condition to its edit-view row,
    // creating a BtViewHolder if needed
    //
    // Args:
    // - editor: the rule editor window
    // - parent: parent window
    // - rowView: the view row to bind to
    // - profile: the data being edited
    // ---------------------------
    @Override
    public final void bindView(EditRuleWnd editor, EditRuleWnd parent,
            View rowView, Profile profile) {
        final Object viewHolder = rowView.getTag();
        Object tag = viewHolder;
        // A row tagged with a holder of another type gets a new BtViewHolder.
        if (!(tag instanceof BtViewHolder)) {
            tag = new BtViewHolder(editor, parent, rowView);
            rowView.setTag(tag);
        }
        final BtViewHolder holder = (BtViewHolder) tag;
        holder.bind(this, profile);
        return;
    }

    // ---------------------------
    // applyFlags — sets the snapshot flags this condition depends on
    //
    // Args:
    // - rule: the rule context (unused)
    // - prefSnapshot: the PrefSnapshot to flag
    // ---------------------------
    @Override
    public final void scheduleNextTrigger(RuleContext rule, PrefSnapshot prefSnapshot) {
        // These flags mark the network, Wi-Fi scan, active and location state that this condition
        // depends on.
        prefSnapshot.setting19 = true;
        prefSnapshot.setting16 = true;
        prefSnapshot.setting20 = true;
        prefSnapshot.setting09 = true;
        return;
    }

    // ---------------------------
    // NearWifiCond(boolean available, boolean advanced, ArrayList<String> ssids)
    // — full constructor
    //
    // Args:
    // - available: whether a matching network should be present
    // - advanced: whether any network counts instead of the SSID list
    // - ssids: list of SSIDs, or null
    // ---------------------------
    public NearWifiCond(boolean available, boolean advanced,
            ArrayList<String> ssids) {
        this.available = available;
        this.advanced = advanced;
        // The list is stored as given, not copied, so later changes made by the caller show
        // through.
        this.ssids = ssids;
    }
}
