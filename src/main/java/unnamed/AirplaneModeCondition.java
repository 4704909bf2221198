/*
 * Rule condition that is met when the airplane-mode state from AirplaneMode.isSwitching() equals
 * the stored flag. It is saved to JSON as the type tag under "t" and the flag under "apm". When
 * input is null or unreadable it falls back to a default whose flag is true. It also supplies
 * on/off text for descriptions and for the rule editor row.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class AirplaneModeCondition extends ConditionBase {
    /**
     * This is the state the condition wants: true matches when airplane mode reports on, false
     * when it reports off.
     */
    public boolean enabled;

    /**
     * Defaults to true, which fromJson also uses as its fallback.
     */
    public AirplaneModeCondition() {
        this(true);
    }

    public AirplaneModeCondition(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getTypeTag() {
        return "apm";
    }

    @Override
    public ConditionBase fromJson(JSONObject obj) {
        ConditionBase cond;

        // A null object gives a default condition, and so does a missing or unparseable "apm"
        // value, which is also reported. fromJson therefore never returns null.
        if (obj == null) {
            cond = new AirplaneModeCondition();
        } else {
            try {
                boolean enabled = obj.getBoolean("apm");

                cond = new AirplaneModeCondition(enabled);
            } catch (JSONException ex) {
                BaseApp.reportException("parse airplane mode condition", ex);
                cond = new AirplaneModeCondition();
            }
        }

        return cond;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean matches() {
        return enabled == AirplaneMode.isSwitching();
    }

    @Override
    public void describe(int prefix, BaseApp app, StringBuilder sb) {
        StringUtils.appendLabel(prefix, sb, ": ", getTypeName(), ", ");
        sb.append(enabled ? "on" : "off");
        // Every description entry ends with "$\n" after its on/off word.
        sb.append("$\n");
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("t", getTypeTag());
            obj.put("apm", enabled);
            return obj;
        } catch (JSONException ex) {
            BaseApp.reportException("airplane mode cond", ex);
        }
        // Null is returned only if JSONObject.put throws.
        return null;
    }

    @Override
    public String getTypeName() {
        return "AirplaneMode";
    }

    @Override
    public String getSummary() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(enabled ? R.string.on : R.string.off);
    }

    @Override
    public String getTitle() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.cond_airplane_mode);
    }

    @Override
    public void bindView(final EditRuleWnd main, final EditRuleWnd neutral, View v, Profile profile) {
        // Rows are recycled. An AdRowView already kept in the view's tag is reused; otherwise one
        // is created and stored in the tag before binding.
        Object tag = v.getTag();
        AdRowView holder;

        if (tag instanceof AdRowView) {
            holder = (AdRowView) tag;
        } else {
            holder = new AdRowView(main, neutral, v, 0);
            v.setTag(holder);
        }

        holder.bind(this, profile);
    }
}
