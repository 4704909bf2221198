/*
 * Rule condition that matches when the device's current data-roaming state equals the stored flag.
 * It is saved as JSON with type tag "dtr" and boolean "rom". Parsing falls back to roaming=true on
 * null input or a JSON error. The condition is supported only on devices with a mobile network,
 * and bindView reuses a SwitchItemView cached in the view's tag.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

final public class DataRoamingCondition extends ConditionBase {
	public boolean roaming;

	/**
	 * true matches while roaming, false matches while not roaming.
	 */
	public DataRoamingCondition(boolean roaming) {
		this.roaming = roaming;
	}

	public DataRoamingCondition() {
		this(true);
	}

	@Override
	public boolean isSupported() {
		return DeviceTelephony.hasMobileNetwork();
	}

	@Override
	public ConditionBase fromJson(JSONObject json) {
		ConditionBase other;
		// Null input yields the default condition, roaming=true.
		if (null == json) {
			other = new DataRoamingCondition();
		} else {
			try {
				other = new DataRoamingCondition(json.getBoolean("rom"));
			} catch (JSONException e) {
				BaseApp.reportException("parse data roaming condition", e);
				other = new DataRoamingCondition();
			}
		}
		return other;
	}

	@Override
	public boolean matches() {
		Random random = CoreApp.random;
		// Reports false when there is no active network, so a condition with roaming=false matches
		// when the device is offline.
		boolean r = TetheringUtil.isDataRoamingEnabled((CoreApp) BaseApp.getInstance());
		return roaming == r;
	}

	@Override
	public void scheduleNextTrigger(RuleContext ctx, PrefSnapshot pref) {
		// Marks setting32 on the snapshot instead of computing a trigger time.
		pref.setting32 = true;
	}

	@Override
	public void addPermissions(PermissionSet ps) {
		ps.addPermission("android.permission.ACCESS_NETWORK_STATE");
	}

	@Override
	public String getTitle() {
		Random random = CoreApp.random;
		return BaseApp.getInstance().getString(R.string.cond_data_roaming);
	}

	@Override
	public String getTypeTag() {
		return "dtr";
	}

	@Override
	public void bindView(EditRuleWnd frg, EditRuleWnd editorFragment, View v, Profile /* nullable */profile) {
		SwitchItemView vw;
		Object tag = v.getTag();

		// A recycled row view already carries its SwitchItemView, so the view is rebound rather
		// than wrapped again.
		if (tag instanceof SwitchItemView) {
			vw = (SwitchItemView) tag;
		} else {
			vw = new SwitchItemView(frg, editorFragment, v, 1);
			v.setTag(vw);
		}
		vw.bind(this, profile);
	}

	@Override
	public String getSummary() {
		Random random = CoreApp.random;
		return BaseApp.getInstance().getString(roaming ? R.string.bl_yes : R.string.bl_no);
	}

	@Override
	public String getTypeName() {
		return "DataRoaming";
	}

	@Override
	public JSONObject toJson() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("t", "dtr");
			json.put("rom", roaming);
		} catch (JSONException e) {
			BaseApp.reportException("data roaming cond", e);
			// Callers receive null when serialization fails.
			json = null;
		}
		return json;
	}

	@Override
	public void describe(int offset, BaseApp app, StringBuilder desc) {
		StringUtils.appendLine(offset, desc, ": ", "DataRoaming", ", ");
		// Appends "yes" or "no" followed by "$\n", for example ": DataRoaming, yes$\n" after the
		// prefix.
		desc.append(roaming ? "yes" : "no").append("$\n");
	}
}
