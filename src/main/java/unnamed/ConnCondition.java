/*
 * Rule condition on Wi-Fi state: matches reads the active network and, when needed, the current
 * SSID, then compares them with the connected flag, the any-network flag and the SSID list,
 * logging T or F with the rule id. fromJson and toJson keep the three settings, with the list
 * optional; the summary and describe texts read the same fields, and bindView shows the condition
 * through a BtViewHolder kept on the row view.
 */
package unnamed;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule condition on the Wi-Fi connection ("wfc"): connected to any network or to one of the
 * listed SSIDs, or not connected to any or to none of them. JSON keys: "t" type, "cts" connected,
 * "adv" any network, "sid" SSIDs.
 */
public final class ConnCondition extends ConditionBase {
    public boolean isConnected;
    public boolean isAny;
    public ArrayList<String> apList;

    /** Defaults to "connected to any network" with no SSIDs. */
    public ConnCondition() {
        this(true, true, null);
    }

    public ConnCondition(boolean isConnected, boolean isAny, ArrayList<String> apList) {
        this.isConnected = isConnected;
        this.isAny = isAny;
        this.apList = apList;
    }

    @Override
    public String getTypeTag() {
        return "wfc";
    }

    @Override
    public String getTypeName() {
        return "WifiConn";
    }

    @Override
    public String getTitle() {
        return ((CoreApp) BaseApp.getInstance()).getString(R.string.cond_wifi_conn);
    }

    @Override
    public boolean isSupported() {
        return WifiSwitchCondition.hasWifiFeature();
    }

    @Override
    public boolean isValid() {
        // Example: a specific-network condition (isAny false) with a null or empty list is
        // invalid, as is any condition on a device without the Wi-Fi feature.
        return (isAny || (apList != null && !apList.isEmpty())) && isSupported();
    }

    @Override
    public void addPermissions(PermissionSet ps) {
        ps.addPermission(Manifest.permission.ACCESS_WIFI_STATE);
        // The SSID of the connected network is only readable with location permission.
        ps.addPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public ConditionBase fromJson(JSONObject jn) {
        if (jn == null) {
            return new ConnCondition();
        }
        try {
            ArrayList<String> ssids = null;
            // "sid" is optional; without it the list stays null, which only an any-network
            // condition can match.
            if (jn.has("sid")) {
                final JSONArray ja = jn.getJSONArray("sid");
                ssids = new ArrayList<>(ja.length());
                for (int i = 0; i < ja.length(); ++i) {
                    ssids.add(ja.getString(i));
                }
            }
            // "cts" and "adv" are required; if either is missing getBoolean throws and the default
            // condition is returned.
            return new ConnCondition(jn.getBoolean("cts"), jn.getBoolean("adv"), ssids);
        } catch (JSONException e) {
            BaseApp.reportException("parse wifi conn condition", e);
            return new ConnCondition();
        }
    }

    @Override
    public JSONObject toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("t", getTypeTag());
            json.put("cts", isConnected);
            json.put("adv", isAny);
            // A null list leaves "sid" out, so fromJson reads it back as null.
            if (apList != null) {
                json.put("sid", new JSONArray(apList));
            }
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("wifi conn cond", e);
            return null;
        }
    }

    /** The listed SSIDs as text, or "not specified" when there is no list. */
    public String getApListLabel() {
        if (apList == null) {
            return BaseApp.getInstance().getString(R.string.not_specified);
        }
        return TextFormatter.joinLimited(apList);
    }

    @Override
    public String getSummary() {
        final BaseApp app = BaseApp.getInstance();
        if (isConnected) {
            // Four texts: connected to any network, connected to the listed SSIDs, not connected,
            // or disconnected from them.
            return isAny ? app.getString(R.string.conn_any)
                    : StringUtils.joinWith(app.getString(R.string.conn_to), " ", getApListLabel());
        }
        return isAny ? app.getString(R.string.not_connected)
                : StringUtils.joinWith(app.getString(R.string.disconn_from), " ", getApListLabel());
    }

    @Override
    public void describe(int ps, BaseApp a, StringBuilder text) {
        StringUtils.appendHeader(ps, text, ": ", getTypeName(), ", ");
        text.append(isConnected ? "conn" : "disconn");
        if (isAny) {
            text.append(", any aps");
        }
        text.append("$\n");
        if (!isAny) {
            text.append("  ssids:");
            // Appends the list's own text form, so a null list prints as "null".
            text.append(apList);
            text.append("$\n");
        }
    }

    @Override
    public boolean matches() {
        final NetworkInfo info = CurrentSsidProvider.activeNetworkInfo();
        // Only an active network that is connected and of Wi-Fi type counts; with mobile data as
        // the active network this is false.
        final boolean wifiConnected = info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
        boolean listed = false;
        if (wifiConnected && apList != null) {
            // The SSID is read only when Wi-Fi is connected and a list exists; it is compared
            // ignoring case, so "Home" matches "home".
            final String ssid = CurrentSsidProvider.getCurrentSsid();
            for (final String name : apList) {
                if (name.equalsIgnoreCase(ssid)) {
                    listed = true;
                    break;
                }
            }
        }
        final boolean result;
        if (isAny) {
            // Example: not connected to any network (isConnected false, isAny true) is true
            // whenever Wi-Fi is off or is not the active network.
            result = isConnected == wifiConnected;
        } else if (apList == null) {
            // A specific-network condition without a list never matches.
            result = false;
        } else {
            // Example: disconnected from [Home] while on Office gives listed false, so the result
            // is true; it is also true with no Wi-Fi at all, since listed then stays false.
            result = isConnected == listed;
        }
        AppLog.logInfo(BaseApp.getInstance(), getTypeName() + ", rule #" + ruleId + " => " + (result ? 'T' : 'F'));
        return result;
    }

    @Override
    public void bindView(EditRuleWnd wnd, EditRuleWnd fragment, View view, Profile p) {
        Object holder = view.getTag();
        if (!(holder instanceof BtViewHolder)) {
            // A view whose tag holds another holder type gets a new BtViewHolder, stored in its
            // tag for reuse.
            holder = new BtViewHolder(wnd, fragment, view);
            view.setTag(holder);
        }
        ((BtViewHolder) holder).bind(this, p);
    }

    /** Rules with this condition are checked again on Wi-Fi connect and disconnect. */
    @Override
    public void scheduleNextTrigger(RuleContext ps, PrefSnapshot s) {
        // Only sets setting19 on the snapshot; no alarm time is scheduled here.
        s.setting19 = true;
    }
}
