/*
 * Preference entry for an enable or disable rule action: a click opens EnableRuleDialog seeded
 * with the action's rule id and enabled flag, and onRestoreState applies a bundle with the same e
 * and r keys to the EnableRule item and marks the profile dirty. The dialog takes its start values
 * from saved state or arguments, shows a radio group and a spinner of profiles, copies the widgets
 * back to its fields in onPause, and posts them through ListItemHolder when destroyed.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.os.BundleCompat;
import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.base.widget.constraint.blRadioGroup;

import java.util.ArrayList;
import java.util.List;
import kotlin.Pair;

/**
 * A window to configure given rule action.
 */
public final class RuleActionPrefWnd extends BaseFlashlightDialog {

    @Override
    public final void onRestoreState(Bundle state) {
        // A null bundle changes nothing; missing keys read as false and 0, and the summary is
        // rebuilt from the updated rule.
        if (state != null) {
            final EnableRule rule = (EnableRule) item;
            rule.enabled = state.getBoolean("e");
            rule.ruleId = state.getLong("r");
            profile.dirty = true;
            setSummary(rule.getDescription());
        }
    }

    public static final class EnableRuleDialog extends BaseDialogFragment4 {

        public EnableRuleDialog() {
            super();
            CoreApp app = (CoreApp) BaseApp.getInstance();
            // The dialog keeps its own copy of the registry list taken at construction, so spinner
            // positions match the same list in onViewCreated and onPause.
            final List<Profile> profileList = new ArrayList<>(RuleManager.ProfileRegistryHolder.INSTANCE.getRules());
            rules = profileList;
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.config_enable_rule_action_dlg, container, false);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            final blRadioGroup rgEnabled = (blRadioGroup) enableGroupField.resolve(this, PROPERTIES[0]);
            // enabled was already set by restoreState in onCreate, before the view existed.
            rgEnabled.check(enabled ? R.id.enable : R.id.disable);

            final Spinner spRules = (Spinner) rulesField.resolve(this, PROPERTIES[1]);
            final Context context = requireContext();
            final ArrayList<String> names = new ArrayList<>();
            for (Profile rule : rules) {
                String name = rule.name;
                // Profiles whose setup is incomplete keep their place in the list but get a
                // warning prefix, so spinner positions still line up with rules.
                if (!rule.isSetupComplete()) {
                    // Mark invalid rules with an exclamation sign
                    name = StringUtils.concat("\u2757", name);
                }
                names.add(name);
            }
            final CharSequence[] items = names.toArray(new CharSequence[0]);
            final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context,
                    android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spRules.setAdapter(adapter);

            // Walks rules to find the position of ruleId; for ids 5, 9, 12 and ruleId 9 the
            // selection is 1, and no match gives Spinner.INVALID_POSITION.
            int selIdx = 0;
            boolean found = false;
            for (Profile rule : rules) {
                if (ruleId == rule.id) {
                    found = true;
                    break;
                }
                ++selIdx;
            }
            if (!found) {
                selIdx = Spinner.INVALID_POSITION;
            }
            spRules.setSelection(selIdx);
        }

        @Override
        public final void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean("e", enabled);
            outState.putLong("r", ruleId);
        }

        @Override
        public final void restoreState(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            final Bundle actionArgs = args == null ? null
                    : BundleCompat.getParcelable(args, KEY_ACTION, Bundle.class);
            if (actionArgs == null) {
                // The action bundle is required even when saved state exists, since arguments are
                // read first.
                throw new NullPointerException();
            }

            // Saved state wins over the arguments, so choices made before a recreation survive it.
            enabled = savedInstanceState != null ? savedInstanceState.getBoolean("e") : actionArgs.getBoolean("e");
            ruleId = savedInstanceState != null ? savedInstanceState.getLong("r") : actionArgs.getLong("r");
        }

        @Override
        public final void onPause() {
            final blRadioGroup rgEnabled = (blRadioGroup) enableGroupField.resolve(this, PROPERTIES[0]);
            // Any checked id other than the enable button counts as disabled.
            enabled = rgEnabled.checkedId == R.id.enable;

            final Spinner spRules = (Spinner) rulesField.resolve(this, PROPERTIES[1]);
            final int selIdx = spRules.getSelectedItemPosition();
            // A position outside the list, such as INVALID_POSITION, keeps the earlier ruleId.
            if (selIdx >= 0 && selIdx < rules.size()) {
                ruleId = rules.get(selIdx).id;
            }

            // Fields are copied before the superclass pause so onSaveInstanceState and onDestroy,
            // which come later, see the latest choice.
            super.onPause();
        }

        @Override
        public final void onDestroy() {
            // The result is posted on every destroy with the same e and r keys that onRestoreState
            // reads.
            ListItemHolder.postEvent(dialogTag != null ? dialogTag : null, BundleKt.bundleOf(
                    new Pair<>("e", enabled),
                    new Pair<>("r", ruleId)
            ));
            super.onDestroy();
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // restoreState runs after the superclass onCreate and before onCreateView, so the
            // fields are ready when the view is filled.
            restoreState(savedInstanceState);
        }

        public final List<Profile> rules;
        public boolean enabled;
        public long ruleId;
        public final LazyFragmentView<blRadioGroup> enableGroupField = new LazyFragmentView<>(new FragmentArgument(R.id.enable_group));
        public final LazyFragmentView<Spinner> rulesField = new LazyFragmentView<>(new FragmentArgument(R.id.rules));

        /**
         * Index 0 is used with the radio group field and index 1 with the rules spinner field in
         * onViewCreated and onPause.
         */
        public static final DelegateProperty<Object>[] PROPERTIES = new DelegateProperty[]{
                new ReflectiveHandle(EnableRuleDialog.class, "m_rgEnable",
                        "getM_rgEnable()Lcom/lorsaza/gphone/base/widget/constraint/blRadioGroup;"),
                new ReflectiveHandle(EnableRuleDialog.class, "m_spRules", "getM_spRules()Landroid/widget/Spinner;"),
        };

        public static final String TAG = EnableRuleDialog.class.getName();

        public static final class Companion {
        }

        public static final Companion Companion = new Companion();
    }

    @Override
    public final void onItemClick2(ListItemHolder holder) {
        // A click is ignored when the window is unusable or checkPermission fails.
        if (!isUsable()) {
            return;
        }

        if (!checkPermission()) {
            return;
        }

        final EnableRule rule = (EnableRule) item;
        // The context is cast to BaseActivity, so this window requires one as its context.
        final FragmentActivity activity = (BaseActivity) context;
        final CharSequence title = getTitleText();
        final long ruleId = rule.ruleId;
        final boolean enabled = rule.enabled;
        final String tag = EnableRuleDialog.TAG;
        final EnableRuleDialog dialog = new EnableRuleDialog();
        // Uses the same r and e keys that restoreState reads when there is no saved state.
        final Bundle actionArgs = BundleKt.bundleOf(
                new Pair<>("r", ruleId),
                new Pair<>("e", enabled)
        );
        final FragmentManager fragMgr = activity.getSupportFragmentManager();
        // An existing fragment under the tag, or an invalid activity window, stops a second dialog
        // from opening.
        if (fragMgr.findFragmentByTag(tag) == null && !blBaseGgFrgWnd.IsWndInvalid(activity)) {
            final String requestKey = tagHolder.currentKey;
            // KEY_FIELD carries the key that the dialog posts its result under.
            dialog.setArguments(BundleKt.bundleOf(
                    new Pair<>(BaseDialogFragment4.KEY_TYPE, title),
                    new Pair<>(BaseDialogFragment4.KEY_FIELD, requestKey),
                    new Pair<>(BaseDialogFragment4.KEY_ACTION, actionArgs)
            ));
            DialogHelper.DialogShower.show(activity, dialog, fragMgr, tag);
        }
    }

    public RuleActionPrefWnd(Context context, LifecycleOwner lifecycleOwner,
                             View profileListView) {
        super(context, lifecycleOwner, profileListView);
    }
}
