/*
 * Edits the app list of an open-apps action, which it takes from the host window's action when its
 * view is created. It keeps package names and display titles in two parallel lists, so the package
 * at each index always has its title at the same index. The titles are shown in a drag-sort list
 * whose drop, swipe-dismiss and touch handling go to helper listeners that receive this fragment.
 * The add button launches the app picker for a result, and onActivityResult merges the returned
 * selection into both lists. saveConfig writes the lists back into the action config.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.ap.wnd.PickAppsWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActionAppListFrg extends BaseCondFrg {

    public TitleAdapter titleAdapter;

    public FloatViewManager floatManager;

    public OpenAppsAction config;

    public SwipeDismissTouchListener scrollHelper;

    public static final int DEFAULT_VALUE = 0;

    private static final int REQ_SEL_APP = 100;

    /**
     * Package names of the chosen apps, index-aligned with titleList; the picker receives this
     * list and onActivityResult matches its results against it.
     */
    public final ArrayList<String> packageNameList = new ArrayList<>();

    /**
     * Read-only adapter over titleList; it reads the outer list directly, so calling
     * notifyDataSetChanged after list edits is what refreshes the rows.
     */
    public final class TitleAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public TitleAdapter(FragmentActivity activity) {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Rows are reported as disabled so the list treats them as non-clickable; drag and
            // swipe come from the listeners set in onViewCreated.
            return false;
        }

        @Override
        public int getCount() {
            return titleList == null ? 0 : titleList.size();
        }

        @Override
        public Object getItem(int position) {
            return (position < 0 || position >= getCount()) ? null : titleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Inflates a row only when there is no recycled view to reuse.
            if (null == v) {
                v = inflater.inflate(R.layout.simple_drag_list_item_1, parent, false);
            }
            TextView tv = (TextView) ViewFinder.findView(v, R.id.title);
            final String title = (String) getItem(position);
            tv.setText(title);
            return v;
        }
    }

    /**
     * Row titles shown by TitleAdapter, kept the same length and order as packageNameList.
     */
    public final ArrayList<String> titleList = new ArrayList<>();

    @Override
    public void saveConfig() {
        if (null != config) {
            // Empty lists are saved as null, which onViewCreated skips when loading. Otherwise the
            // config gets these same list objects rather than copies, so later edits here are
            // visible through the config.
            config.packageNames = (packageNameList == null || packageNameList.size() == 0) ? null : packageNameList;
            config.activityNames = (titleList == null || titleList.size() == 0) ? null : titleList;
        }
        // Marks the fragment changed even when there is no config to write to.
        changed = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.config_comm_list_action_frg, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_SEL_APP: {
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> selPkgList = null;
                    ArrayList<String> selAppNameList = null;
                    if (null != data) {
                        selPkgList = data.getStringArrayListExtra(PickAppsWnd.EXTRA_PACKAGE_NAMES);
                        selAppNameList = data.getStringArrayListExtra(PickAppsWnd.EXTRA_APP_NAMES);
                    }
                    // A result with no data or a missing extra clears both lists, so an OK with
                    // nothing returned empties the selection.
                    if (null == selPkgList || null == selAppNameList) {
                        packageNameList.clear();
                        titleList.clear();
                    } else {
                        // iNew advances for every returned package, including ones already
                        // present, so each title is read from the same index as its package; the
                        // two extras must therefore be parallel.
                        int iNew = 0;
                        for (String pkg : selPkgList) {
                            final boolean bContain = packageNameList.contains(pkg);
                            if (!bContain) {
                                packageNameList.add(pkg);
                                final String appName = selAppNameList.get(iNew);
                                titleList.add(appName);
                            }
                            iNew++;
                        }
                        // Walks both lists in step and removes from both together, dropping apps
                        // that were deselected. Example: current [a, b], picker returns [b, c]
                        // with names [B, C]; the first loop adds c/C, and this loop removes a,
                        // leaving [b, c].
                        Iterator<String> itPkg = packageNameList.iterator();
                        Iterator<String> itApp = titleList.iterator();
                        while (itPkg.hasNext()) {
                            final String pkg = itPkg.next();
                            final String appName = itApp.next();
                            if (!selPkgList.contains(pkg)) {
                                itPkg.remove();
                                itApp.remove();
                            }
                        }
                    }
                    // Refreshes the rows after the merge, and also after the clear above.
                    titleAdapter.notifyDataSetChanged();
                }
            } break;
            default:
                // Other request codes are passed to the base fragment.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        // The host must be a ConfigActionWnd whose action is an OpenAppsAction; otherwise this
        // cast throws.
        config = (OpenAppsAction)((ConfigActionWnd)getActivity()).action;
        // Seeds the lists from the saved config; null fields, which saveConfig uses for empty
        // lists, leave them empty.
        if (null != config.packageNames) {
            packageNameList.addAll(config.packageNames);
        }
        if (null != config.activityNames) {
            titleList.addAll(config.activityNames);
        }
        final FragmentActivity activity = getActivity();
        DragSortListView lv = (DragSortListView) ViewFinder.findView(contentView, R.id.list);
        lv.setFloatAlpha(0.8f);
        lv.setDivider(null);
        View emptyView = ViewFinder.findView(contentView, R.id.empty);
        // Shows the empty view while the adapter has no titles.
        lv.setEmptyView(emptyView);
        blBaseGgFrgWnd.AddFooterViewForFab(activity, lv);
        titleAdapter = new TitleAdapter(activity);
        lv.setAdapter(titleAdapter);
        // The float view manager and the drop and swipe listeners all work on this same list and
        // adapter, so they see the same titleList the fragment edits.
        floatManager = new FloatViewManager(activity, lv, titleAdapter);
        lv.setFloatViewManager(floatManager);
        lv.setDropListener(new DragDropListener(this));
        scrollHelper = new SwipeDismissTouchListener(lv, new ListItemRemover(this));
        // The swipe helper is also notified of scrolling; touch events go through
        // ChainedTouchListener, which gets the fragment.
        lv.setOnScrollListener(new SwipeDismissScrollListener(scrollHelper));
        lv.setOnTouchListener(new ChainedTouchListener(this));

        ViewFinder.findView(contentView, R.id.add).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != config) {
                            // Passes the current package list to the picker; its answer comes back
                            // to onActivityResult under REQ_SEL_APP.
                            PickAppsWnd.launchForResult(ActionAppListFrg.this, REQ_SEL_APP,
                                    false, true, true, packageNameList);
                        }
                    }
                });
        // Flags the fragment as changed as soon as its view is set up.
        changed = true;
    }
}
