/*
 * Rule condition on voice roaming that matches when BooleanConverter.isRoaming agrees with the
 * stored roaming flag. It is stored as JSON under tag "vor", with the flag in "rom". It declares
 * the READ_PHONE_STATE permission and marks the receiver state as needing phone state. The flag
 * defaults to true, both in the no-argument constructor and when JSON input is missing or
 * unreadable.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;


import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceRoamingCondition extends Condition {
    public static final String CND_TAG = "vor";
    public boolean roaming;

    public VoiceRoamingCondition(boolean z) {
        this.roaming = z;
    }

    @Override // unnamed.Condition
    public final void addPermissions(PermissionCollector collector) {
        collector.addPermission("android.permission.READ_PHONE_STATE");
    }

    @Override // unnamed.Condition
    public final void appendDescription(int indent, BaseApp baseApp, StringBuilder sb) {
        CharSequence string;
        // The description line is the label, then yes or no, then a literal dollar sign and
        // newline.
        StringFormatter.appendLabel(indent, sb, ": ", "VoiceRoaming", ", ");
        if (this.roaming) {
            string = "yes";
        } else {
            string = "no";
        }
        sb.append(string);
        sb.append("$\n");
    }

    @Override // unnamed.Condition
    public final void bindView(EditRuleWnd wnd, EditRuleWnd wnd2, View view, ActivationRule activationRule) {
        // The item view is created once and cached in the view's tag.
        Object tag = view.getTag();
        // A missing tag, or one of another type, is replaced by a new CheckboxItemView built with
        // argument 1.
        if (!(tag instanceof CheckboxItemView)) {
            tag = new CheckboxItemView(wnd, wnd2, view, 1);
            view.setTag(tag);
        }
        ((CheckboxItemView) tag).bind(this, activationRule);
    }

    @Override // unnamed.Condition
    public final void applyTo(RuleContext ruleContext, ReceiverState receiverState) {
        receiverState.needsPhoneState = true;
    }

    @Override // unnamed.Condition
    public final Condition fromJson(JSONObject jSONObject) {
        Condition condition;
        // A null object yields the default true instead of an error.
        if (jSONObject == null) {
            condition = new VoiceRoamingCondition(true);
        } else {
            try {
                condition = new VoiceRoamingCondition(jSONObject.getBoolean("rom"));
            } catch (JSONException e) {
                BaseApp.reportException("parse voice roaming condition", e);
                condition = new VoiceRoamingCondition(true);
            }
        }
        return condition;
    }

    @Override // unnamed.Condition
    public final String getName() {
        return "VoiceRoaming";
    }

    @Override // unnamed.Condition
    public final String getSummary() {
        return BaseApp.getInstance().getString(this.roaming ? R.string.bl_yes : R.string.bl_no);
    }

    @Override // unnamed.Condition
    public final String getTag() {
        return CND_TAG;
    }

    @Override // unnamed.Condition
    public final String getTitle() {
        return BaseApp.getInstance().getString(R.string.cond_roaming);
    }

    @Override // unnamed.Condition
    public final boolean isMatching() {
        boolean isRoaming;
        isRoaming = BooleanConverter.isRoaming((CoreApp) BaseApp.getInstance());
        // Example: roaming false while the device roams gives false != true, so the condition does
        // not match; it matches only when both values agree.
        return this.roaming == isRoaming;
    }

    @Override // unnamed.Condition
    public final boolean isSupported() {
        boolean isVoiceCapable2;
        isVoiceCapable2 = MobileDataState.isVoiceCapable2();
        return isVoiceCapable2;
    }

    @Override // unnamed.Condition
    public final JSONObject toJson() {
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject();
            jSONObject.put("t", CND_TAG);
            jSONObject.put("rom", this.roaming);
        } catch (JSONException e) {
            BaseApp.reportException("voice roaming cond", e);
            jSONObject = null;
        }
        return jSONObject;
    }

    public VoiceRoamingCondition() {
        this(true);
    }
}
