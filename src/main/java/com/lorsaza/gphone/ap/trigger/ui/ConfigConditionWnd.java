/*
 * Opens an editor for one condition of a saved rule. The rule id and condition index arrive as
 * intent extras, the condition is looked up through the rule registry, and its type tag picks
 * which editor fragment is attached under the tag "cond". Any failed step closes the screen. While
 * the screen is open, it saves the editor's values on pause and marks the rule dirty on stop. It
 * also shows an ad on the first fragment resume, and it registers with the activity dispatcher
 * when told the app was paused, unregistering again in onDestroy.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.aprofile.R;

import java.util.List;

import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppEnterExitFragment;
import unnamed.AppHelpers;
import unnamed.AppSession;
import unnamed.BaseCondFrg;
import unnamed.BatteryLevelListFrg;
import unnamed.CalendarEventListFragment;
import unnamed.ColorUtilsHelper;
import unnamed.ConditionBase;
import unnamed.ConfigCondListFrg;
import unnamed.ConnectionConditionFragment;
import unnamed.BtConnConditionFragment;
import unnamed.InterstitialManager;
import unnamed.LaunchFlags;
import unnamed.ListState;
import unnamed.LocationCondFragment;
import unnamed.NativeAdHolder;
import unnamed.NearCondFragment;
import unnamed.NfcTagListFragment;
import unnamed.NotificationCondFragment;
import unnamed.OperatorNameCondFragment;
import unnamed.Profile;
import unnamed.ProfileStateEditor;
import unnamed.RuleManager;
import unnamed.TimeEventListFragment;
import unnamed.TimeSchedulerCondFrg;
import unnamed.VolumeChangedCondFragment;
import unnamed.WifiApConditionFragment;

public final class ConfigConditionWnd extends AppBaseWnd implements
        InterstitialManager.Listener {

    /**
     * Both extra keys are built from the class name, so callers must use these constants rather
     * than literal strings. RULE_ID_EXTRA carries a long; CONDITION_INDEX_EXTRA carries an int
     * position in the rule's condition list.
     */
    public static final String RULE_ID_EXTRA = ConfigConditionWnd.class
            .getName() + ".rid";
    public static final String CONDITION_INDEX_EXTRA = ConfigConditionWnd.class
            .getName() + ".cix";
    /**
     * Both fields are public and are set in onCreate before any editor fragment is added. rule
     * stays null when the id is 0 or unknown, which is why onStop checks it.
     */
    public Profile rule;
    public ConditionBase condition;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_condition_wnd);
        SetSupportActionBar(R.id.toolbar_top);

        // The do/while(false) block runs once. Every failed lookup breaks out to finish(); only a
        // handled condition type reaches the return and keeps the screen open.
        do {
            // A missing extra reads as 0, which is treated as "no rule".
            final long ruleId = getIntent().getLongExtra(RULE_ID_EXTRA, 0);
            if (0 == ruleId) {
                break;
            }
            if (null == (rule = RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById(ruleId))) {
                break;
            }
            // A missing index reads as -1, and the range check turns that, or any index past the
            // end, into null. For example, with three conditions, index 3 fails 3 < 3 and the
            // screen finishes.
            final int condIdx = getIntent().getIntExtra(
                    CONDITION_INDEX_EXTRA, -1);
            final List<ConditionBase> conditions = rule.conds;
            condition = (0 <= condIdx && condIdx < conditions.size())
                    ? conditions.get(condIdx) : null;

            if (null == condition) {
                break;
            }
            setTitle(condition.getTitle());

            final Fragment frag;
            final FragmentManager fm;
            // Each recognised type tag maps to exactly one editor fragment. Tags not listed fall
            // through to the final else and close the screen.
            final String condType = condition.getTypeTag();
            // List-style editors hide the default container and are added to
            // container_no_scrollable. The other editors go into container, whose visibility is
            // left as the layout sets it.
            if (condType.equals("scd")) {
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(
                        View.VISIBLE);
                fm = getSupportFragmentManager();
                // The lookup by tag "cond" keeps a recreated activity from adding a second editor,
                // because the fragment manager restores the earlier one after a configuration
                // change.
                if ((TimeSchedulerCondFrg) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container_no_scrollable,
                                    new TimeSchedulerCondFrg(), "cond"));
                }
            } else if (condType.equals("srs")) {
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(
                        View.VISIBLE);
                fm = getSupportFragmentManager();
                if ((ListState) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container_no_scrollable,
                                    new ListState(), "cond"));
                }
            } else if (condType.equals("wfc")) {
                fm = getSupportFragmentManager();
                if ((ConnectionConditionFragment) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container, new ConnectionConditionFragment(),
                                    "cond"));
                }
            } else if (condType.equals("btc")) {
                fm = getSupportFragmentManager();
                if ((BtConnConditionFragment) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container,
                                    new BtConnConditionFragment(), "cond"));
                }
            } else if (condType.equals("ctc")) {
                fm = getSupportFragmentManager();
                frag = fm.findFragmentByTag("cond");
                // This branch uses the same-package ConnectionConditionFragment, not the imported
                // one used for "wfc". It tests with instanceof, so a null lookup also leads to
                // adding the fragment.
                if (!(frag instanceof com.lorsaza.gphone.ap.trigger.ui.ConnectionConditionFragment)) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container,
                                    new com.lorsaza.gphone.ap.trigger.ui.ConnectionConditionFragment(), "cond"));
                }
            } else if (condType.equals("lcc")) {
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(
                        View.VISIBLE);
                fm = getSupportFragmentManager();
                if ((LocationCondFragment) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container_no_scrollable,
                                    new LocationCondFragment(), "cond"));
                }
            } else if (condType.equals("cde")) {
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(
                        View.VISIBLE);
                fm = getSupportFragmentManager();
                if ((CalendarEventListFragment) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container_no_scrollable,
                                    new CalendarEventListFragment(), "cond"));
                }
            } else if (condType.equals("tec")) {
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(
                        View.VISIBLE);
                fm = getSupportFragmentManager();
                if ((TimeEventListFragment) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container_no_scrollable,
                                    new TimeEventListFragment(), "cond"));
                }
            } else if (condType.equals("oac")) {
                fm = getSupportFragmentManager();
                if ((AppEnterExitFragment) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container, new AppEnterExitFragment(),
                                    "cond"));
                }
            } else if (condType.equals("noty")) {
                fm = getSupportFragmentManager();
                if ((NotificationCondFragment) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container, new NotificationCondFragment(), "cond"));
                }
            } else if (condType.equals("nwf")) {
                fm = getSupportFragmentManager();
                if ((WifiApConditionFragment) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container, new WifiApConditionFragment(), "cond"));
                }
            } else if (condType.equals("nbt")) {
                fm = getSupportFragmentManager();
                if ((NearCondFragment) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container, new NearCondFragment(), "cond"));
                }
            } else if (condType.equals("btl")) {
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(
                        View.VISIBLE);
                fm = getSupportFragmentManager();
                if ((BatteryLevelListFrg) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container_no_scrollable,
                                    new BatteryLevelListFrg(), "cond"));
                }
            } else if (condType.equals("vlc")) {
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(
                        View.VISIBLE);
                fm = getSupportFragmentManager();
                if ((VolumeChangedCondFragment) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container_no_scrollable,
                                    new VolumeChangedCondFragment(), "cond"));
                }
            } else if (condType.equals("nfct")) {
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(
                        View.VISIBLE);
                fm = getSupportFragmentManager();
                if ((NfcTagListFragment) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container_no_scrollable,
                                    new NfcTagListFragment(), "cond"));
                }
            } else if (condType.equals("monc")) {
                fm = getSupportFragmentManager();
                if ((OperatorNameCondFragment) fm.findFragmentByTag("cond") == null) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container, new OperatorNameCondFragment(),
                                    "cond"));
                }
            } else if (condType.equals("pfs")) {
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(
                        View.VISIBLE);
                fm = getSupportFragmentManager();
                frag = fm.findFragmentByTag("cond");
                // Same instanceof form: if "cond" holds nothing, or a fragment of another type, a
                // new ProfileStateEditor is added.
                if (!(frag instanceof ProfileStateEditor)) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container_no_scrollable,
                                    new ProfileStateEditor(), "cond"));
                }
            } else if (condType.equals("rls")) {
                requireView(R.id.container).setVisibility(View.GONE);
                requireView(R.id.container_no_scrollable).setVisibility(
                        View.VISIBLE);
                fm = getSupportFragmentManager();
                frag = fm.findFragmentByTag("cond");
                // As above, a null lookup fails the instanceof test, so a ConfigCondListFrg is
                // added on first creation.
                if (!(frag instanceof ConfigCondListFrg)) {
                    AppHelpers.commitSafely(this, fm.beginTransaction()
                            .add(R.id.container_no_scrollable,
                                    new ConfigCondListFrg(), "cond"));
                }
            } else {
                break;
            }
            // Reached only after a handled type tag, and skips the finish() below.
            return;
        } while (false);
        // Reached after any break. The layout is already set, but the activity closes without an
        // editor attached.
        finish();
    }

    @Override
    public final NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    @Override
    public final void onDestroy() {
        // Removes this window from the dispatcher, balancing the add made in onStateChanged.
        ActivityDispatcher.getInstance().removeListener(this);
        if (null != AppSession.getInstance().data) {
            // Hashes the app signature; the flag reset below never runs.
            ColorUtilsHelper.sha1Hex(AppSession.getInstance().getSignatureBytes(this)).hashCode();
            if (559284713 != 559284713) {
                synchronized (LaunchFlags.class) {
                    final LaunchFlags flags = LaunchFlags.instance;
                    flags.started.set(false);
                    flags.finished.set(false);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        // The ad and the delayed dispatcher post run only when the base window's resume count
        // equals 1, so later resumes of the same instance skip both.
        if (1 == GetResumeFragmentsCalledCount()) {
            showAd("/Ad/Rule/ConfigCondition");
            ActivityDispatcher.postWithDelay(this);
        }
    }

    @Override
    public final void onPause() {
        // The editor writes its values back into the condition when the screen is left.
        final Fragment frag = getSupportFragmentManager().findFragmentByTag("cond");
        // Only editors that extend BaseCondFrg are saved. The instanceof test also covers the case
        // where no fragment exists because onCreate finished early.
        if (frag instanceof BaseCondFrg) {
            ((BaseCondFrg) frag).saveConfig();
        }
        // Saving runs before super.onPause, so the fragment is still resumed when it writes its
        // values.
        super.onPause();
    }

    @Override
    public final void onStop() {
        // rule is null when onCreate stopped before the registry lookup succeeded. Otherwise dirty
        // is set on every stop, whether or not anything was edited.
        if (null != rule) {
            rule.dirty = true;
        }
        super.onStop();
    }

    @Override
    public final void onStateChanged(boolean appPaused) {
        // Registration happens only when the flag is true; a false call does nothing, and removal
        // is left to onDestroy.
        if (appPaused) {
            ActivityDispatcher.getInstance().listeners.add(this);
        }
    }

    /**
     * Closing the interstitial needs no action on this screen.
     */
    @Override
    public final void onClosed() {

    }

    @Override
    public final String getAdUnitId() {
        // This unit id lacks the /Ad prefix that the showAd call in onResumeFragments uses.
        return "/Rule/ConfigCondition";
    }
}
