/*
 * Rule condition met when MobileDataChecker.isMobileDataOn() equals the stored flag. It is offered
 * only where DeviceTelephony reports a mobile network. It is saved as the type tag under "t" and
 * the flag under "mdo". On null or unreadable input it falls back to a default whose flag is true.
 * During trigger scheduling it only sets a flag on the snapshot.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class MobileDataCondition extends ConditionBase {
    /**
     * This is the state the condition wants: true matches when mobile data is on.
     */
    public boolean enabled;

    public MobileDataCondition() {
        this(true);
    }

    public MobileDataCondition(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getTypeTag() {
        return "mdo";
    }

    @Override
    public ConditionBase fromJson(JSONObject obj) {
        ConditionBase cond;

        // Null input produces the default condition, and so does a missing or unparseable "mdo"
        // value, which is also reported. fromJson therefore never returns null.
        if (obj == null) {
            cond = new MobileDataCondition();
        } else {
            try {
                boolean enabled = obj.getBoolean("mdo");

                cond = new MobileDataCondition(enabled);
            } catch (JSONException ex) {
                BaseApp.reportException("parse mobile data option condition", ex);
                cond = new MobileDataCondition();
            }
        }

        return cond;
    }

    @Override
    public boolean isSupported() {
        // Depends on the device, unlike the airplane-mode condition, which always reports support.
        return DeviceTelephony.hasMobileNetwork();
    }

    @Override
    public boolean matches() {
        return enabled == MobileDataChecker.isMobileDataOn();
    }

    @Override
    public void scheduleNextTrigger(RuleContext ctx, PrefSnapshot snapshot) {
        // Only sets setting26 on the snapshot; no trigger time is computed here.
        snapshot.setting26 = true;
    }

    @Override
    public void describe(int prefix, BaseApp app, StringBuilder sb) {
        StringUtils.appendLabel(prefix, sb, ": ", getTypeName(), ", ");
        sb.append(enabled ? "on" : "off");
        sb.append("$\n");
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("t", getTypeTag());
            obj.put("mdo", enabled);
            return obj;
        } catch (JSONException ex) {
            BaseApp.reportException("mobile data opt cond", ex);
        }
        // Null is returned only if JSONObject.put throws.
        return null;
    }

    @Override
    public String getTypeName() {
        return "MobileDataOpt";
    }

    @Override
    public String getSummary() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(enabled ? R.string.on : R.string.off);
    }

    @Override
    public String getTitle() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.cond_mobile_data_opt);
    }

    @Override
    public void bindView(final EditRuleWnd main, final EditRuleWnd neutral, View v, Profile profile) {
        // Reuses the ConditionToggleHolder kept in a recycled view's tag, or creates one and
        // stores it there on first bind.
        Object tag = v.getTag();
        ConditionToggleHolder holder;

        if (tag instanceof ConditionToggleHolder) {
            holder = (ConditionToggleHolder) tag;
        } else {
            holder = new ConditionToggleHolder(main, neutral, v, 0);
            v.setTag(holder);
        }

        holder.bind(this, profile);
    }
}
