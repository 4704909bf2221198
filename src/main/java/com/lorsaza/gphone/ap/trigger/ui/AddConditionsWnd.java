/*
 * Lets the user pick condition kinds from a searchable, checkable list and adds one condition per
 * picked kind to an existing rule. The activity reads the rule id from its launch intent and looks
 * the rule up; it finishes at once if the id is zero or unknown. It then attaches one list
 * fragment under a fixed tag, so a recreated activity reuses the one it already has. The fragment
 * builds the template list and a ConditionsAdapter whose checked ids decide whether OK is enabled.
 * OK turns those ids back into templates, changes the rule and returns RESULT_OK; the ad and
 * dispatcher registration are set up on the first fragment resume.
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
import unnamed.CheckableListAdapter;
import unnamed.ConditionBase;
import unnamed.ConditionRegistry;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.Profile;
import unnamed.RuleManager;
import unnamed.SearchMenuItemListener;
import unnamed.StringUtils;

public class AddConditionsWnd extends AppBaseWnd  implements InterstitialManager.Listener {
    /**
     * Intent extra holding the long id of the rule to edit; a missing extra reads as 0, which
     * makes onCreate finish without showing the list.
     */
    public static final String EXTRA_RULE_ID = StringUtils.withSuffix(AddConditionsWnd.class.getName(), ".rid");
    /**
     * Set on the result only when exactly one row is checked and it maps to a template; it then
     * holds that condition's type tag.
     */
    public static final String EXTRA_RESULT_NAME = StringUtils.withSuffix(AddConditionsWnd.class.getName(), ".lct");

    /**
     * Set in onCreate to the fragment found by tag or newly added; the OK handler and
     * onActivityResultFragments read its adapter, so both rely on loadConditions having run.
     */
    public ConditionsListFragment conditionsFragment;
    /**
     * Taken from the shared rule registry, so added conditions and the dirty flag land on the
     * object the registry returned.
     */
    public Profile rule;
    public Button okButton;

    @Override
    public final NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    /**
     * Redraws the list after returning from another screen, so rows re-read their summary, enabled
     * and checked state from the templates.
     */
    @Override
    public final void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragments(requestCode, resultCode, data);

        if (conditionsFragment != null) {
            conditionsFragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_conditions_wnd);
        SetSupportActionBar(R.id.toolbar_top);

        final long ruleId = getIntent().getLongExtra(EXTRA_RULE_ID, 0);
        // Zero is getLongExtra's default, so it stands for a missing id; finishing here keeps
        // later code from running with no rule.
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
        // After recreation the fragment manager restores the fragment under this tag, so it is
        // reused rather than a second copy being added.
        ConditionsListFragment conditions = (ConditionsListFragment)fm.
                findFragmentByTag(ConditionsListFragment.FRAGMENT_TAG);
        if (conditions == null) {
            conditions = new ConditionsListFragment();
            final FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.container, conditions, ConditionsListFragment.FRAGMENT_TAG);
            AppHelpers.commitSafely(this, trans);
        }
        conditionsFragment = conditions;

        okButton = (Button) requireView(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConditionsAdapter adapter = conditionsFragment.adapter;
                // Selected ids are indexes into the fragment's conditions list; e.g. ids {0, 2}
                // add conditions built from the first and third templates.
                ArraySet<Integer> selection = adapter.selectedIds;
                int cnt = selection.size();
                if (cnt > 0) {
                    final Profile rule = ((AddConditionsWnd)conditionsFragment.
                            getActivity()).rule;
                    for(int i=0; i<cnt; ++i) {
                        final Integer id = selection.valueAt(i);
                        if (id == null) {
                            continue;
                        }
                        final ConditionBase template = conditionsFragment.conditions.get(id);
                        if (template != null) {
                            // The condition added is the one fromJson(null) returns for the
                            // template, and dirty is set on every successful add.
                            rule.addCond(template.fromJson(null));
                            rule.dirty = true;
                        }
                    }
                }

                // RESULT_OK is returned whether or not anything was added; a caller can only tell
                // the single-pick case apart by the presence of EXTRA_RESULT_NAME.
                final Intent res = new Intent();
                ConditionsAdapter adapter2 = conditionsFragment.adapter;
                ArraySet<Integer> selection2 = adapter2.selectedIds;
                int cnt2 = selection2.size();
                String desc = null;
                // With one id the loop body runs once; both break statements cap it at one
                // template, and a null id leaves desc null.
                if (cnt2 == 1) {
                    for(int i=0; i<cnt2; ++i) {
                        final Integer id = selection2.valueAt(i);
                        if (id == null) {
                            continue;
                        }
                        final ConditionBase template
                                = conditionsFragment.conditions.get(id);
                        if (template == null) {
                            break;
                        }
                        desc = template.getTypeTag();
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

        // Checking for the first resume means returning from another screen does not show the ad
        // or post to the dispatcher again.
        if (GetResumeFragmentsCalledCount() == 1) {
            showAd("/Ad/Rule/AddConditions");
            ActivityDispatcher.postWithDelay(this);
        }
    }

    @Override
    public final String getAdUnitId() {
        return "/Rule/AddConditions";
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
     * Hosts the checkable condition list; conditions and adapter stay null until loadConditions
     * runs from onActivityCreated.
     */
    public static final class ConditionsListFragment extends BaseListFragment {
        static final String FRAGMENT_TAG = "ConditionsListFrg";

        public static final int START_POSITION = 0;

        public ArrayList<ConditionBase> conditions;
        public ConditionsAdapter adapter;
        public SearchMenuItemListener searchHelper;

        @Override
        public final void onSaveInstanceState(@NonNull Bundle outState) {
            // Saves the checked ids under "srp"; loadConditions passes the same bundle to
            // adapter.restoreState on recreation.
            outState.putIntegerArrayList("srp", new ArrayList<>(adapter.selectedIds));
        }

        @Override
        public final void onListItemClick(ListView l, View v, int position, long id) {
            // Re-checking after every toggle keeps OK enabled only while at least one row is
            // checked.
            adapter.onListItemClick(l, position);
            final AddConditionsWnd ctx = (AddConditionsWnd)getActivity();
            ctx.okButton.setEnabled(adapter.selectedIds.size() > 0);
        }

        public final void loadConditions(Bundle savedInstanceState) {
            getListView().setDivider(null);
            setEmptyText(getString(R.string.no_conditions));
            // A fresh ArrayList copy of the registry's conditions; its indexes are the ids the
            // adapter stores as selected.
            conditions = new ArrayList<>(ConditionRegistry.getConditions(false));
            adapter = new ConditionsAdapter(requireActivity(), conditions);
            // Restoring before setListAdapter lets the first draw show the saved checks; on first
            // launch savedInstanceState is null.
            adapter.restoreState(savedInstanceState);
            setListAdapter(adapter);
            setListShown(true);
        }

        @Override
        public final void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
            inflater.inflate(R.menu.add_conditions_wnd, menu);
            final MenuItem searchItem = menu.findItem(R.id.menu_search);
            final AddConditionsSearchListener searchListener = new AddConditionsSearchListener(this);
            searchHelper = new SearchMenuItemListener(menu, searchItem, searchListener);
        }

        @Override
        public final void onViewStateRestored(@Nullable Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            final AddConditionsWnd ctx = (AddConditionsWnd)getActivity();
            // Runs after the saved state is back, so a recreated screen with checked rows starts
            // with OK enabled.
            ctx.okButton.setEnabled(adapter.selectedIds.size() > 0);
        }

        @Override
        public final void onActivityCreated(@Nullable final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            try {
                // applyState runs whether or not loading throws.
                loadConditions(savedInstanceState);
            } catch(Exception e) {
                // ignore
            }
            applyState();
        }
    }

    public static final class ConditionsAdapter extends CheckableListAdapter {
        public final FragmentActivity activity;

        public ConditionsAdapter(FragmentActivity activity, ArrayList<ConditionBase> conditions) {
            super(activity, conditions);

            this.activity = activity;
        }

        @Override
        public final boolean matchesFilter(Object o, String filter, Locale locale) {
            final ConditionBase c = (ConditionBase)o;
            // The title is lowercased in the given locale, but filter is used as given; e.g. a
            // title "Wi-Fi" matches "wi" but not "Wi".
            return (c != null) && c.getTitle().toLowerCase(locale).contains(filter);
        }

        @Override
        public final void onItemClicked(Object o) {
            final ConditionBase c = (ConditionBase)o;
            if (c != null) {
                // Clicking a row runs the condition's default action with the hosting activity; a
                // null item is ignored.
                c.getDefaultAction().onAction(activity);
            }
        }

        @Override
        public final String getExtraSummaryText(Object o) {
            final ConditionBase c = (ConditionBase)o;
            // The extra summary is the default action's own description, so it changes only as
            // that action's state changes.
            return c.getDefaultAction().describe(activity);
        }

        @Override
        public final String getSummaryText(Object o) {
            final ConditionBase t = (ConditionBase)o;
            // Always returns null; the only per-row text this adapter supplies comes from
            // getExtraSummaryText.
            return null;
        }

        @Override
        public final boolean isEnabledItem(Object o) {
            final ConditionBase c = (ConditionBase)o;

            // The enabled flag of a row is exactly its default action's needsPrivilege result.
            return c.getDefaultAction().needsPrivilege();
        }


        @Override
        public final boolean isDefaultChecked(Object o) {
            final ConditionBase c = (ConditionBase)o;
            // A kind can be checked whenever this system supports it; the rule checks that it is filled in.
            return (c != null) && c.isSupported();
        }
    }
}
