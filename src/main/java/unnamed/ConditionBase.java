package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for rule conditions. A JSON form carries a value under "t" that parse looks up in
 * ConditionRegistry.types.
 */
public abstract class ConditionBase {
	public long timestamp = 0L;
	/** Id of the rule that holds this condition, set by Profile.addCond. */
	public long ruleId;
	
	/**
	 * Condition tag
	 * Used to distinguish Condition from another kind of Condition
	 * 
	 * @return tag
	 */
	public abstract String getTypeTag();

	/**
	 * Should return text that can display at title of condition 
	 * @return condition title
	 */
	public abstract String getTitle();

	public String getHint() {
		return null;
	}

	public void addPermissions(PermissionSet c) {}

	/**
	 * Condition support predicate
	 * 
	 * @return support
	 */
	public abstract boolean isSupported();

	/**
	 * By default a condition is valid whenever it is supported.
	 */
	public boolean isValid() {
		return isSupported();
	}

	public abstract ConditionBase fromJson(JSONObject p);

	public abstract JSONObject toJson();

	public abstract String getSummary();

	public abstract void describe(int ps, 
			BaseApp a, StringBuilder text);

	public abstract boolean matches();

	public void addToCache(RuleContext c) {}

	public abstract void bindView(EditRuleWnd wnd, 
			EditRuleWnd fragment, View view, Profile p);

	public Feature getDefaultAction() {
		return Feature.sysNotSupported(); 
	}

	public void scheduleNextTrigger(RuleContext ps, PrefSnapshot s) {}

	@Override
	public final boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (this == o) {
			return true;
		} else if (o instanceof ConditionBase) {
			return getTypeTag().equals(((ConditionBase) o)
					.getTypeTag());
		} else {
			return getTypeTag().equals(o.toString());
		}
	}

	@Override
	public final String toString() {
		// Gives the title, not the type tag.
		return getTitle();
	}

	/**
	 * Creates a condition from its JSON form.
	 * 
	 * @return the condition, or null if its type is unknown or the JSON is invalid
	 */
	public static ConditionBase parse(JSONObject json) {
		Random r = CoreApp.random;
		ConditionBase cond = null;
		CoreApp app = (CoreApp) BaseApp.getInstance();
		try {
			String t = json.getString("t");
			Map<String, ConditionBase> types = ConditionRegistry.types;
			cond = types.get(t);
			if (cond == null) {
				AppLog.logInfo(app, "no match condition type: " + t);
				return null;
			}
			// The registry entry is used only to call fromJson. Its result, possibly null, is
			// returned.
			cond = cond.fromJson(json);
		} catch (JSONException e) {
			// Only getString throws here, so a missing "t" reports the error and returns null.
			BaseApp.reportException("parse BaseCond", e);
		}
		return cond;
	}

	public abstract String getTypeName();
}
