/*
 * Lets the user pick trigger kinds the rule does not have yet and appends one trigger per picked
 * kind to that rule. The flow matches the conditions screen and reuses its layout: the rule id
 * comes from the intent and a zero or unknown id finishes at once. One tagged list fragment is
 * reused across recreation. An OK handler turns checked list positions into triggers and returns
 * RESULT_OK. The list is filtered against rule.triggers by exact class, so loadTriggers relies on
 * onCreate having set rule. Row summaries and enabled flags come from Feature.sysNotSupported()
 * rather than from each trigger.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.AdVisibilityController;
import unnamed.ActivityDispatcher;
import unnamed.BaseListFragment;
import unnamed.BaseTrigger;
import unnamed.CheckableListAdapter;
import unnamed.Feature;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.Profile;
import unnamed.RuleManager;
import unnamed.SearchMenuItemListener;
import unnamed.StringUtils;
import unnamed.TriggerRegistry;

public class AddTriggersWnd extends AppBaseWnd implements InterstitialManager.Listener {
    /**
     * Intent extra with the long id of the rule to edit; a missing extra reads as 0 and onCreate
     * then finishes.
     */
    public static final String EXTRA_RULE_ID = StringUtils.withSuffix(AddTriggersWnd.class.getName(), ".rid");
    /**
     * Put on the result only when exactly one row is checked and maps to a trigger; its value is
     * then the fixed string "pod", not a per-trigger tag.
     */
    public static final String EXTRA_RESULT_NAME = StringUtils.withSuffix(AddTriggersWnd.class.getName(), ".lct");

    public TriggersListFragment triggersFragment;
    public Profile rule;
    public Button okButton;

    @Override
    public final NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    @Override
    public final void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragments(requestCode, resultCode, data);

        // Redraws the list after returning from another screen so rows re-read their text and
        // state.
        if (triggersFragment != null) {
            triggersFragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_conditions_wnd);
        SetSupportActionBar(R.id.toolbar_top);

        final long ruleId = getIntent().getLongExtra(EXTRA_RULE_ID, 0);
        // Zero is getLongExtra's default, so it means no id was passed and nothing below can run
        // without a rule.
        if (ruleId == 0) {
            finish();
            return;
        }
        rule = RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById(ruleId);
        if (rule == null) {
            finish();
            return;
        }

        final FragmentManager fm = getSupportFragmentManager();
        // Reusing the fragment found by tag keeps recreation from stacking a second list fragment.
        TriggersListFragment triggers = (TriggersListFragment)fm.
                findFragmentByTag(TriggersListFragment.FRAGMENT_TAG);
        if (triggers == null) {
            triggers = new TriggersListFragment();
            final FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.container, triggers, TriggersListFragment.FRAGMENT_TAG);
            AppHelpers.commitSafely(this, trans);
        }
        triggersFragment = triggers;

        okButton = (Button) requireView(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TriggersAdapter adapter = triggersFragment.adapter;
                ArraySet<Integer> selection = adapter.selectedIds;
                int cnt = selection.size();
                if (cnt > 0) {
                    final Profile rule = ((AddTriggersWnd)triggersFragment.
                            getActivity()).rule;
                    for(int i=0; i<cnt; ++i) {
                        final Integer id = selection.valueAt(i);
                        if (id == null) {
                            continue;
                        }
                        // Ids index into the filtered triggers list, not the registry; e.g. with
                        // registry kinds A, B, C and the rule already holding a B, id 1 means C.
                        final BaseTrigger template = triggersFragment.triggers.get(id);
                        if (template != null) {
                            final BaseTrigger t =
                                    template.fromJson(null);
                            // The new trigger gets the owning rule's id before it is appended
                            // directly to rule.triggers; dirty then marks the rule as changed.
                            t.ruleId = rule.id;
                            rule.triggers.add(t);
                            rule.dirty = true;
                        }
                    }
                }
                // RESULT_OK is returned even if nothing was added; only the presence of
                // EXTRA_RESULT_NAME marks the single-pick case.
                final Intent res = new Intent();
                TriggersAdapter adapter2 = triggersFragment.adapter;
                ArraySet<Integer> selection2 = adapter2.selectedIds;
                int cnt2 = selection2.size();
                String desc = null;
                // The trigger found here is only checked for null; its own data never reaches the
                // result.
                if (cnt2 == 1) {
                    for(int i=0; i<cnt2; ++i) {
                        final Integer id = selection2.valueAt(i);
                        if (id == null) {
                            continue;
                        }
                        final BaseTrigger template
                                = triggersFragment.triggers.get(id);
                        if (template == null) {
                            break;
                        }
                        desc = "pod";
                        break;
                    }
                }
                if (desc != null) {
                    res.putExtra(EXTRA_RESULT_NAME, desc);
                }
                setResult(RESULT_OK, res);
                finish();
            }
        });
    }

    @Override
    public final void onDestroy() {
        ActivityDispatcher.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();

        // Only the first fragment resume shows the ad and posts to the dispatcher, so coming back
        // from another screen does not repeat them.
        if (GetResumeFragmentsCalledCount() == 1) {
            showAd("/Ad/Rule/AddTriggers");
            ActivityDispatcher.postWithDelay(this);
        }
    }

    @Override
    public final String getAdUnitId() {
        return "/Rule/AddTriggers";
    }

    @Override
    public final void onStateChanged(boolean earned) {
        if (earned) {
            ActivityDispatcher.getInstance().listeners.add(this);
        }
    }

    @Override
    public final void onClosed() {

    }

    /**
     * Hosts the checkable trigger list; triggers and adapter stay null until loadTriggers runs
     * from onActivityCreated.
     */
    public static final class TriggersListFragment extends BaseListFragment {
        static final String FRAGMENT_TAG = "TriggersListFrg";

        public static final int START_POSITION = 0;

        public ArrayList<BaseTrigger> triggers;
        public TriggersAdapter adapter;
        public SearchMenuItemListener searchHelper;

        @Override
        public final void onSaveInstanceState(@NonNull Bundle outState) {
            // Saves the checked ids under "srp" so adapter.restoreState can bring them back on
            // recreation.
            outState.putIntegerArrayList("srp", new ArrayList<>(adapter.selectedIds));
        }

        @Override
        public final void onListItemClick(ListView l, View v, int position, long id) {
            // After each toggle OK is enabled only while at least one row is checked.
            adapter.onListItemClick(l, position);
            final AddTriggersWnd ctx = (AddTriggersWnd)getActivity();
            ctx.okButton.setEnabled(adapter.selectedIds.size() > 0);
        }

        /**
         * Reads rule from the hosting activity, so the activity's onCreate must have looked it up
         * before this fragment is created.
         */
        public final void loadTriggers(Bundle savedInstanceState) {
            getListView().setDivider(null);
            setEmptyText(getString(R.string.no_conditions));
            triggers = new ArrayList<>();
            final Profile rule = ((AddTriggersWnd)getActivity()).rule;
            for (BaseTrigger t : TriggerRegistry.getTriggers(false)) {
                // skip trigger types the rule already has
                boolean exists = false;
                for (BaseTrigger t2 : rule.triggers) {
                    // Compares exact runtime classes, so a subclass of a trigger the rule already
                    // holds still counts as a different kind and stays listed.
                    if (t.getClass() == t2.getClass()) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    triggers.add(t);
                }
            }
            adapter = new TriggersAdapter(requireActivity(), triggers);
            // Saved checks are restored before the adapter is attached, so they show on the first
            // draw.
            adapter.restoreState(savedInstanceState);
            setListAdapter(adapter);
            setListShown(true);
        }

        @Override
        public final void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
            inflater.inflate(R.menu.add_triggers_wnd, menu);
            final MenuItem searchItem = menu.findItem(R.id.menu_search);
            final AddTriggersSearchListener searchListener = new AddTriggersSearchListener(this);
            searchHelper = new SearchMenuItemListener(menu, searchItem, searchListener);
        }

        @Override
        public final void onViewStateRestored(@Nullable Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            final AddTriggersWnd ctx = (AddTriggersWnd)getActivity();
            // Runs after restore, so a recreated screen with saved checks starts with OK enabled.
            ctx.okButton.setEnabled(adapter.selectedIds.size() > 0);
        }

        @Override
        public final void onActivityCreated(@Nullable final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            try {
                // applyState runs whether or not loading throws.
                loadTriggers(savedInstanceState);
            } catch(Exception e) {
                // ignore
            }
            applyState();
        }
    }

    public static final class TriggersAdapter extends CheckableListAdapter {
        public final FragmentActivity activity;

        public TriggersAdapter(FragmentActivity activity, ArrayList<BaseTrigger> triggers) {
            super(activity, triggers);

            this.activity = activity;
        }

        @Override
        public final boolean matchesFilter(Object o, String filter, Locale locale) {
            final BaseTrigger c = (BaseTrigger)o;
            // The description is lowercased in the given locale while filter is used as given;
            // e.g. "Battery low" matches "batt" but not "Batt".
            return (c != null) && c.getDescription().toLowerCase(locale).contains(filter);
        }

        @Override
        public final void onItemClicked(Object o) {
            final BaseTrigger c = (BaseTrigger)o;
            if (c != null) {
                // Row clicks call Feature.sysNotSupported() and drop its result; the trigger only
                // gates the call by being non-null.
                Feature.sysNotSupported();
            }
        }

        @Override
        public final String getExtraSummaryText(Object o) {
            final BaseTrigger c = (BaseTrigger)o;
            // Returns the same string resource for every row, whatever o is.
            Feature.sysNotSupported();
            return activity.getString(R.string.sys_not_support_feature);
        }

        @Override
        public final String getSummaryText(Object o) {
            final BaseTrigger t = (BaseTrigger)o;
            // Always returns null; per-row text comes only from getExtraSummaryText.
            return null;
        }

        @Override
        public final boolean isEnabledItem(Object o) {
            final BaseTrigger c = (BaseTrigger)o;
            // The flag comes from the Feature returned by sysNotSupported, not from the trigger,
            // so every row gets the same value.
            final Feature f = Feature.sysNotSupported();

            return f.needsPrivilege();
        }


        @Override
        public final boolean isDefaultChecked(Object o) {
            final BaseTrigger t = (BaseTrigger)o;
            // Any non-null trigger starts checkable, unlike the condition list, which also
            // requires isSupported().
            return (t != null);
        }
    }
}
