/*
 * Opens an editor for a trigger of a saved rule, reusing the condition editor's layout and its
 * break-to-finish flow. The rule id and a trigger-type string come in as extras, and a trigger is
 * picked from the rule. A TriggerEditFragment is then attached under the tag "trigger". The screen
 * marks the rule dirty on stop, shows an ad on its first fragment resume, and joins the
 * dispatcher's listeners when told the app was paused.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.aprofile.R;

import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.BaseTrigger;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.Profile;
import unnamed.RuleManager;
import unnamed.TriggerEditFragment;

public class ConfigTriggerWnd extends AppBaseWnd implements
        InterstitialManager.Listener {

    public static final String RULE_ID_EXTRA = ConfigTriggerWnd.class
            .getName() + ".rid";
    public static final String TRIGGER_PROFILE_EXTRA = ConfigTriggerWnd.class
            .getName() + ".ctp";

    public BaseTrigger trigger;
    public Profile rule;

    @Override
    public final NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_condition_wnd);
        SetSupportActionBar(R.id.toolbar_top);

        do {
            final long ruleId = getIntent().getLongExtra(RULE_ID_EXTRA, 0);
            if (0 == ruleId) {
                break;
            }
            if (null == (rule = RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById(ruleId))) {
                break;
            }
            // A missing type string closes the screen before any trigger is chosen.
            final String type = getIntent().getStringExtra(
                    TRIGGER_PROFILE_EXTRA);
            if (null == type) {
                break;
            }

            trigger = null;
            // The test compares the extra, not each trigger. So when the extra is "pod", the
            // rule's first trigger is taken; any other value leaves trigger null, as does a rule
            // with no triggers, and the screen finishes.
            for (BaseTrigger t : rule.triggers) {
                if ("pod".equals(type)) {
                    trigger = t;
                    break;
                }
            }

            if (null == trigger) {
                break;
            }
            setTitle(trigger.getDescription());
            final FragmentManager fm;
            fm = getSupportFragmentManager();
            // The tag lookup stops a recreated activity from adding a second editor on top of the
            // restored one.
            if ((TriggerEditFragment) fm.findFragmentByTag("trigger") == null) {
                AppHelpers.commitSafely(this, fm.beginTransaction()
                        .add(R.id.container, new TriggerEditFragment(), "trigger"));
            }
            return;
        } while (false);
        finish();
    }

    @Override
    public final void onDestroy() {
        ActivityDispatcher.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        // The ad and the delayed post run only when the base resume count equals 1.
        if (1 == GetResumeFragmentsCalledCount()) {
            showAd("/Ad/Rule/ConfigTrigger");
            ActivityDispatcher.postWithDelay(this);
        }
    }

    @Override
    public final void onStop() {
        // rule is null if onCreate broke out before the lookup. Otherwise the rule is marked dirty
        // on every stop.
        if (null != rule) {
            rule.dirty = true;
        }
        super.onStop();
    }

    @Override
    public final void onStateChanged(boolean appPaused) {
        if (appPaused) {
            ActivityDispatcher.getInstance().listeners.add(this);
        }
    }

    @Override
    public final void onClosed() {

    }

    @Override
    public final String getAdUnitId() {
        return "/Rule/ConfigTrigger";
    }

}
