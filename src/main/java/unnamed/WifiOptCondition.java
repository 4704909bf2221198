/*
 * Rule condition that holds when the device's current Wi-Fi enabled state equals the stored wifiOn
 * flag. toJson writes the "wfo" type tag and a "wfo" boolean. fromJson reads them back into a new
 * instance and falls back to the default instance, which expects Wi-Fi on, when the object is null
 * or the field can't be read. The condition also declares the Wi-Fi state permission, reports
 * support through WifiSwitchCondition, gives label and summary text, and binds a ToggleView editor
 * to a row view.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;


import org.json.JSONException;
import org.json.JSONObject;

public final class WifiOptCondition extends ConditionBase {
    public boolean wifiOn;

    @Override
    public final ConditionBase fromJson(final JSONObject json) {
        WifiOptCondition wifiOptCond;
        if (json == null) {
            wifiOptCond = new WifiOptCondition();
        } else {
            try {
                wifiOptCond = new WifiOptCondition(
                        json.getBoolean("wfo"));
            } catch (JSONException e) {
                BaseApp.reportException("parse wifi option condition", e);
                wifiOptCond = new WifiOptCondition();
            }
        }

        return wifiOptCond;
    }

    @Override
    public final void addPermissions(PermissionSet permissionSet) {
        permissionSet.addPermission("android.permission.ACCESS_WIFI_STATE");
    }

    @Override
    public final boolean isSupported() {
        return WifiSwitchCondition.hasWifiFeature();
    }

    /**
     * "t" must equal getTypeTag() for this condition to be read back. Returns null if building the
     * JSON fails.
     */
    @Override
    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("t", "wfo");
            json.put("wfo", this.wifiOn);
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("wifi opt cond", e);
            return null;
        }
    }

    @Override
    public final void describe(int ind,
                                        BaseApp app,
                                        StringBuilder sb) {
        // Writes the indented "WifiOpt" label through appendField, then "on" or "off", then "$"
        // and a newline.
        StringUtils.appendField(ind, sb, ": ", "WifiOpt", ", ");
        sb.append(this.wifiOn ? "on" : "off");
        sb.append("$\n");
    }

    @Override
    public final boolean matches() {
        // Compared on every call, so the result follows the live Wi-Fi state.
        return this.wifiOn == WifiSwitchCondition.isWifiEnabled();
    }

    @Override
    public final String getTypeTag() {
        return "wfo";
    }

    @Override
    public final String getTypeName() {
        return "WifiOpt";
    }

    @Override
    public final String getSummary() {
        return BaseApp.getInstance().getString(this.wifiOn ? R.string.on : R.string.off);
    }

    @Override
    public final void bindView(EditRuleWnd editRuleWnd,
                               EditRuleWnd editRuleWnd2,
                               View view,
                               Profile profile) {
        ToggleView toggleView;
        // The ToggleView is cached in the view's tag, so a reused row view rebinds its existing
        // one.
        Object obj = view.getTag();
        if (!(obj instanceof ToggleView)) {
            toggleView = new ToggleView(editRuleWnd,
                    editRuleWnd2, view, 0);
            view.setTag(toggleView);
        } else {
            toggleView = (ToggleView) obj;
        }

        toggleView.bind(this, profile);
    }

    @Override
    public final void scheduleNextTrigger(RuleContext ctx,
                              PrefSnapshot snap) {
        // Only sets setting20 on the snapshot; no trigger time is computed here.
        snap.setting20 = true;
    }

    @Override
    public final String getTitle() {
        return BaseApp.getInstance().getString(R.string.cond_wifi_opt);
    }

    public WifiOptCondition(boolean wifiOn) {
        this.wifiOn = wifiOn;
    }

    public WifiOptCondition() {
        // The default expects Wi-Fi on, and fromJson uses it as its fallback.
        this(true);
    }
}
