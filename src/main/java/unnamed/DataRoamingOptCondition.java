/*
 * Rule condition that matches when a stored on/off flag equals the device's current roaming state,
 * as reported by TetheringUtil.isRoamingNetwork. It saves to a JSON object with the type tag under
 * "t" and the flag under "dro". fromJson rebuilds an instance from that key and falls back to the
 * default (on) when the object is null or the key can't be read. bindView edits the flag through a
 * ToggleableView kept in the view's tag, and getTitle, getSummary and describe render the flag as
 * text.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule condition - data roaming option.
 */
public final class DataRoamingOptCondition extends ConditionBase {

	/**
	 * True: data roaming on.
	 */
	public boolean enabled;

	/**
	 * Create condition state: data roaming on.
	 */
	public DataRoamingOptCondition() {
		this(true);
	}

	/**
	 * Create condition state.
	 */
	public DataRoamingOptCondition(final boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean matches() {
	    final Random rnd = CoreApp.random;
	    final CoreApp app = (CoreApp)BaseApp.getInstance();
	    final boolean isRoaming = TetheringUtil.isRoamingNetwork(app);
		// enabled=true matches only while roaming; enabled=false matches only while not roaming.
		if (enabled == isRoaming) {
			return true;
		}
		return false;
	}

	@Override
	public String getTypeTag() {
		return "dro";
	}

	@Override
	public boolean isSupported() {
		// Offered only on devices where DeviceTelephony reports a mobile network.
		return DeviceTelephony.hasMobileNetwork();
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = null;
		// On a JSONException the partly built object is dropped and null is returned after the
		// report, so callers of toJson must handle a null result.
		try {
			json = new JSONObject();
			json.put("t", getTypeTag());
			json.put("dro", enabled);
		} catch (JSONException e) {
            json = null;
            BaseApp.reportException("data roaming opt cond", e);
		}
		return json;
	}

	@Override
	public ConditionBase fromJson(JSONObject json) {
		if (null == json) {
            return new DataRoamingOptCondition();
		}
		try {
			// getBoolean throws when "dro" is absent or can't be read as a boolean, which lands in
			// the catch and yields the default condition, with the flag on.
			return new DataRoamingOptCondition(json.getBoolean("dro"));
		} catch (JSONException e) {
            BaseApp.reportException("parse data roaming opt condition", e);
            return new DataRoamingOptCondition();
		}
	}

	@Override
	public void bindView(final EditRuleWnd host, final EditRuleWnd owner, final View view, final Profile profile) {
		// A view that already carries a ToggleableView in its tag is rebound to this condition
		// rather than given a new helper; otherwise a helper is created and stored in the tag.
		Object tag = view.getTag();
		if (!(tag instanceof ToggleableView)) {
			tag = new ToggleableView(host, owner, view, 0);
			view.setTag(tag);
		}
		final ToggleableView toggle = (ToggleableView) tag;
		toggle.bind(this, profile);
	}

	@Override
	public void scheduleNextTrigger(final RuleContext ctx, final PrefSnapshot preSnapshot) {
	    // No trigger time is computed here; the condition only sets setting30 on the given
	    // snapshot.
	    preSnapshot.setting30 = true;
	}

	@Override
	public String getTypeName() {
		return "DataRoamingOpt";
	}

	@Override
	public void describe(final int level, final BaseApp ctx, final StringBuilder description) {
		StringUtils.appendHeader(level, description, ": ", "DataRoamingOpt", ", ");
		// The header is followed by "on" or "off", then "$" and a newline to close the entry.
		description.append(enabled ? "on" : "off");
        description.append("$\n");
	}

	@Override
	public String getTitle() {
        final Random rnd = CoreApp.random;
        final CoreApp app = (CoreApp)BaseApp.getInstance();
		return app.getString(R.string.cond_data_roaming_option);
	}

	@Override
	public String getSummary() {
        final Random rnd = CoreApp.random;
        final CoreApp app = (CoreApp)BaseApp.getInstance();
		int resId = enabled ? R.string.on : R.string.off;
		return app.getString(resId);
	}
}
