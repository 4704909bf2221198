/*
 * Condition that holds when Bluetooth's on/off state equals the stored enabled flag, as read
 * through BtSwitchAction.isBluetoothOn. It serializes as {"t":"bto","bto":flag}, and fromJson
 * falls back to the enabled default on null or malformed input. In the rule editor it binds
 * through an EditBinding kept as the view's tag. scheduleNextTrigger only sets setting01 on the
 * snapshot.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class BtOptionCondition extends ConditionBase {
    public boolean enabled;

    public BtOptionCondition(boolean z) {
        this.enabled = z;
    }

    /**
     * The default condition expects Bluetooth to be on.
     */
    public BtOptionCondition() {
        this(true);
    }

    @Override
    public void addPermissions(PermissionSet permissionSet) {
        Random random = CoreApp.random;
        // The legacy BLUETOOTH permission is added only when DeviceInfoUtils reports that the app
        // does not target Android 12.
        if (!DeviceInfoUtils.targetsAndroid12((CoreApp) BaseApp.getInstance())) {
            permissionSet.addPermission("android.permission.BLUETOOTH");
        }
    }

    @Override
    public boolean isSupported() {
        return BluetoothSupport.hasBluetoothFeature();
    }

    @Override
    public String getTypeTag() {
        return "bto";
    }

    @Override
    public String getTypeName() {
        return "BtOpt";
    }

    @Override
    public String getSummary() {
        Random random = CoreApp.random;
        return BaseApp.getInstance().getString(this.enabled ? R.string.on : R.string.off);
    }

    @Override
    public void bindView(EditRuleWnd activity, EditRuleWnd fragment, View view, Profile editData) {
        Object tag = view.getTag();
        // A recycled view already carries its EditBinding, so one is created, with index 0, only
        // the first time a view is bound.
        if (!(tag instanceof EditBinding)) {
            tag = new EditBinding(activity, fragment, view, 0);
            view.setTag(tag);
        }
        ((EditBinding) tag).bind(this, editData);
    }

    @Override
    public boolean matches() {
        // For example, enabled=false matches while Bluetooth is off, and enabled=true matches
        // while it is on.
        return this.enabled == BtSwitchAction.isBluetoothOn();
    }

    @Override
    public void scheduleNextTrigger(RuleContext ruleContext, PrefSnapshot prefSnapshot) {
        // Sets setting01 on the snapshot and leaves ruleContext untouched.
        prefSnapshot.setting01 = true;
    }

    @Override
    public ConditionBase fromJson(JSONObject obj) {
        // Null input gives the enabled default. A missing or non-boolean "bto" is reported and
        // also yields enabled, so bad data reads as "on".
        if (obj == null) {
            return new BtOptionCondition();
        }
        try {
            return new BtOptionCondition(obj.getBoolean("bto"));
        } catch (JSONException e) {
            BaseApp.reportException("parse bt option condition", e);
            return new BtOptionCondition();
        }
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("t", "bto");
            jSONObject.put("bto", this.enabled);
            return jSONObject;
        } catch (JSONException e) {
            BaseApp.reportException("bt opt cond", e);
            return null;
        }
    }

    @Override
    public void describe(int indent, BaseApp app, StringBuilder sb) {
        StringUtils.appendHeader(indent, sb, ": ", "BtOpt", ", ");
        // The state is written as "on" or "off" after the header, and each entry ends with "$\n".
        sb.append(this.enabled ? "on" : "off");
        sb.append("$\n");
    }

    @Override
    public String getTitle() {
        Random random = CoreApp.random;
        return BaseApp.getInstance().getString(R.string.cond_bt_opt);
    }
}
