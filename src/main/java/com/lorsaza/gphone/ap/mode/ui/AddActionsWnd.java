/*
 * Lets the user pick actions to add to a profile whose id arrives as a long extra under pidExtra.
 * onCreate looks the profile up through ProfileManager and finishes at once when the id is zero or
 * unknown. It then hosts one ActionListFragment, which reads that profile back from the activity
 * and lists the registry's actions that the profile may still take. Clicking a row toggles its
 * selection in the fragment's adapter and keeps the OK button in step with it. OK adds the chosen
 * actions to the profile and returns RESULT_OK. The window registers with ActivityDispatcher when
 * told it was added and unregisters in onDestroy.
 */
package com.lorsaza.gphone.ap.mode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.collection.ArraySet;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ActionRegistry;
import unnamed.AppBaseWnd;
import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.AppHelpers;
import unnamed.BaseAction;
import unnamed.BaseListFragment;
import unnamed.CheckableListAdapter;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.ProfileManager;
import unnamed.Profile2;
import unnamed.SearchMenuItemListener;
import unnamed.StringUtils;

public final class AddActionsWnd extends AppBaseWnd implements InterstitialManager.Listener {
    /**
     * Both extra keys are the class name plus a suffix, so they cannot clash with extras another
     * window builds the same way.
     */
    public static final String pidExtra = StringUtils.concat(AddActionsWnd.class.getName(), ".pid");
    public static final String actionIdExtra = StringUtils.concat(AddActionsWnd.class.getName(), ".lat");

    public Profile2 profile;
    public Button okButton;
    public ActionListFragment actionsFragment;

    @Override
    public NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String fragmentKey = "ActionsListFrg";

        setContentView(R.layout.add_actions_wnd);
        SetSupportActionBar(R.id.toolbar_top);
        final Intent i = getIntent();
        // A missing extra reads as 0, so zero means "no profile" and ends the window before
        // anything is shown.
        final long pid = i.getLongExtra(pidExtra, 0);
        if (pid == 0){
            finish();
            return;
        }
        profile = ProfileManager.SingletonHolder.INSTANCE.getProfileById(pid);
        if (profile == null){
            finish();
            return;
        }

        final int defaultIndex = ActionListFragment.initialIndex;
        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by tag reuses the one the manager restored after recreation, so
        // a second list is not stacked into the container.
        ActionListFragment fragment = (ActionListFragment) fm.findFragmentByTag(fragmentKey);
        if (fragment == null){
            fragment = new ActionListFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.container, fragment, fragmentKey);
            AppHelpers.commitSafely(this, ft);
        }
        actionsFragment = fragment;
        okButton = (Button) requireView(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ActionListFragment frg = actionsFragment;
                // Each value in the set is taken as an Integer position into frg.actions, the list
                // the adapter was built on, and a null value is skipped.
                final ArraySet checked = frg.adapter.selectedIds;
                final int count = checked.size();
                if (count > 0){
                    // add selected actions
                    final Profile2 p = ((AddActionsWnd) frg.getActivity()).profile;
                    for (int n = 0; n < count; n++){
                        final Integer pos = (Integer) checked.valueAt(n);
                        if (pos != null){
                            final BaseAction a = frg.actions.get(pos);
                            if (a != null){
                                // Each added action gets the object returned by parseJson(null)
                                // and sets the profile's dirty flag. With nothing checked, the
                                // profile is left untouched.
                                p.addAction(a.parseJson(null));
                                p.dirty = true;
                            }
                        }
                    }
                }
                Intent i = new Intent();
                String comeBackId = null;
                // A key is sent back only when exactly one row is checked. For example, one
                // checked row at position 2 returns actions.get(2).getKey(). With none, or two or
                // more, the result intent carries no actionIdExtra.
                final int checkedCount = checked.size();
                if (checkedCount == 1){   // only support 1 action.
                    for (int n = 0; n < checkedCount; n++){
                        final Integer pos = (Integer) checked.valueAt(n);
                        if (pos != null){
                            final BaseAction a = frg.actions.get(pos);
                            if (a != null){
                                comeBackId = a.getKey();
                            }
                            break;
                        }
                    }
                }
                if (comeBackId != null){
                    i.putExtra(actionIdExtra, comeBackId);
                }
                // RESULT_OK is returned even when nothing was checked, so callers have to read the
                // extra, not the result code, to learn what was chosen.
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    public void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragments(requestCode, resultCode, data);
        // actionsFragment is null when onCreate ended early. Otherwise the adapter is told to
        // rebind its rows after a result comes back.
        if (actionsFragment != null){
            actionsFragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener that onStateChanged(true) added, so the dispatcher keeps no
        // reference to a destroyed window.
        final ActivityDispatcher disp = ActivityDispatcher.getInstance();
        disp.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Only the first resume shows the ad and calls postWithDelay, so coming back to the window
        // does not repeat them.
        if (GetResumeFragmentsCalledCount() == 1){
            showAd("/Ad/Profile/AddActions");
            ActivityDispatcher.postWithDelay(this);
        }
    }

    public static final class ActionListAdapter extends CheckableListAdapter {

        public final FragmentActivity activity;

        public ActionListAdapter(FragmentActivity activity, ArrayList data) {
            super(activity, data);
            this.activity = activity;
        }

        @Override
        public String getSummaryText(Object data) {
            final BaseAction a = (BaseAction) data;
            String subtitle;
            // A row whose action is not displayable gets a formatted notice built from two string
            // resources. A displayable one gets null.
            if (!a.isDisplayable()){
                subtitle = activity.getString(R.string.no_restore_previous
                        , activity.getString(R.string.profile_restore_previous));
            } else {
                subtitle = null;
            }
            return subtitle;
        }

        @Override
        public String getExtraSummaryText(Object data) {
            final BaseAction a = (BaseAction) data;
            return a.getCondition().describe(activity);
        }

        @Override
        public boolean isEnabledItem(Object data) {
            final BaseAction a = (BaseAction) data;
            // A row is enabled exactly when the action's condition reports needsPrivilege.
            return a.getCondition().needsPrivilege();
        }

        @Override
        public boolean isDefaultChecked(Object data) {
            final BaseAction a = (BaseAction) data;
            // A null row starts unchecked. Otherwise isRunnable decides whether the row starts
            // checked.
            return a == null ? false : a.isRunnable();
        }

        @Override
        public boolean matchesFilter(Object data, String filterText, Locale locale) {
            final BaseAction a = (BaseAction) data;
            // Only the name is lower-cased, using the given locale, while filterText is used as
            // passed. So the match ignores case only if the caller lower-cases the filter too: for
            // example, the name "Wi-Fi" matches "wi" but not "Wi".
            return a == null ? false : a.getName().toLowerCase(locale).contains(filterText);
        }

        @Override
        public void onItemClicked(Object data) {
            final BaseAction a = (BaseAction) data;
            if (a != null){
                // A null row is ignored. Otherwise the click goes to the action's condition
                // together with the host activity.
                a.getCondition().onAction(activity);
            }
        }
    }

    public static final class ActionListFragment extends BaseListFragment {

        public static final int initialIndex = 0;
        /**
         * Bundle key under which onSaveInstanceState stores the selected ids.
         */
        private static final String StateKey = "srp";

        public ActionListAdapter adapter;
        public ArrayList<BaseAction> actions;
        public SearchMenuItemListener searchTask;

        public void populateActions(Bundle savedInstanceState){
            // actions is replaced first, so an early return leaves an empty list rather than null.
            actions = new ArrayList<BaseAction>();
            final Profile2 profile = ((AddActionsWnd) getActivity()).profile;
            // Without a profile the adapter is never created, which is why onViewStateRestored
            // checks it for null.
            if (profile == null){
                return;
            }
            ensureListView();
            final ListView lv = listView;
            lv.setDivider(null);
            setEmptyText(getString(R.string.no_actions));
            // start filter
            for (BaseAction item: (List<BaseAction>) ActionRegistry.getActions(false)){
                if (profile.findAction(item.getKey()) != null){
                    if (item.isSuppressed()){
                        actions.add(item);
                    }
                } else {
                    actions.add(item);
                }
            }

            adapter = new ActionListAdapter(requireActivity(), actions);
            // The saved bundle reaches the adapter before setListAdapter, so the restored state is
            // in place when the list first binds.
            adapter.restoreState(savedInstanceState);
            setListAdapter(adapter);
            setListShown(true, true);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            final ActionListAdapter lsa = adapter;
            outState.putIntegerArrayList(StateKey, new ArrayList<Integer>(lsa.selectedIds));
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Any failure while building the list is logged and closes the whole window instead of
            // leaving a half-built list. applyState still runs afterwards.
            try{
                populateActions(savedInstanceState);
            } catch (Exception e){
                Log.e("AddActionsWnd", "Could not build the action list", e);
                requireActivity().finish();
            }
            applyState();
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            adapter.onListItemClick(l, position);
            AddActionsWnd a = (AddActionsWnd) getActivity();
            // OK is enabled only while at least one row is checked.
            a.okButton.setEnabled(adapter.selectedIds.size() > 0);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.add_actions_wnd, menu);
            MenuItem mi = menu.findItem(R.id.menu_search);
            // The search listener is given the menu, its search item and a callback bound to this
            // fragment.
            searchTask = new SearchMenuItemListener(menu, mi, new SearchCallback(this));
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            final AddActionsWnd a = (AddActionsWnd) getActivity();
            // A restored selection re-enables OK without a click. adapter is null when
            // populateActions returned early or threw.
            if (adapter != null){
                a.okButton.setEnabled(adapter.selectedIds.size() > 0);
            }
        }

    }

    @Override
    public String getAdUnitId() {
        return "/Profile/AddActions";
    }

    @Override
    public void onStateChanged(boolean added) {
        if (added){
            ActivityDispatcher disp = ActivityDispatcher.getInstance();
            // Only an "added" event registers the window. false is ignored, and removal happens in
            // onDestroy.
            disp.listeners.add(this);
        }
    }

    @Override
    public void onClosed() {
    }

}
