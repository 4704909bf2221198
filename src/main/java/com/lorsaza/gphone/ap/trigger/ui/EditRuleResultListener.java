/*
 * Receives fragment results and, for a result keyed by CopyToRuleDialog's class name, looks up the
 * target rule by its id. The returned condition, rebuilt from JSON text under "c" in the nested
 * bundle "a", is appended to that rule. If any step fails, no rule changes and an error dialog is
 * shown instead. Such failures include another request key, an id of 0, a null rule lookup, a
 * missing bundle or string, or unparsable JSON.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.os.BaseBundle;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AutoRuleDialog;
import unnamed.ConditionBase;
import unnamed.DialogHostFragment;
import unnamed.ObjectUtils;
import unnamed.Profile;
import unnamed.RuleManager;

/**
 * Applies a condition returned by CopyToRuleDialog to the rule whose id comes back under "r".
 */
public final class EditRuleResultListener implements FragmentResultListener {
    public final EditRuleWnd wnd;

    public EditRuleResultListener(EditRuleWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        String key = AutoRuleDialog.excludedRulesKey;
        long myRuleId;
        Profile rule;
        // Accepted only when the key is CopyToRuleDialog's class name and "r" is nonzero. An id of 0 selects no
        // rule.
        if (ObjectUtils.equals(requestKey, EditRuleWnd.CopyToRuleDialog.class.getName()) && (myRuleId = result.getLong("r", 0)) != 0) {
            // A null result from the registry falls through to the error dialog below.
            rule = RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById(myRuleId);
        } else {
            rule = null;
        }

        if (null != rule) {
            ConditionBase condition = resolveCondition(requestKey, result);
            if (null != condition) {
                rule.addCond(condition);
                // The rule is marked dirty after addCond. Returning here is the only way to skip
                // the error dialog.
                rule.dirty = true;
                return;
            }
        }
        DialogHostFragment.show(wnd, wnd.getString(R.string.bl_error), wnd.getString(R.string.status_failure));
    }

    private ConditionBase resolveCondition(String requestKey, Bundle data) {
        BaseBundle extras;
        // The request key is checked again here, so this helper gives null for any other key on
        // its own.
        if (ObjectUtils.equals(requestKey, EditRuleWnd.CopyToRuleDialog.class.getName())) {
            extras = data.getBundle("a");
        } else {
            extras = null;
        }
        if (null != extras) {
            String cg = extras.getString("c");
            if (null != cg) {
                try {
                    // Malformed JSON is caught and yields null, which the caller reports with the
                    // generic error dialog.
                    return ConditionBase.parse(new JSONObject(cg));
                } catch (JSONException ignored) {
                }
            }
        }
        return null;
    }
}
