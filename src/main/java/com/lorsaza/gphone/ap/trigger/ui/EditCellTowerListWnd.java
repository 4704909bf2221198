/*
 * Activity that edits an ordered list of cell tower strings in a drag-sort list and returns it to
 * the caller on finish. The strings are copied into the final towers list from the intent or from
 * saved state. The list view is looked up through listViewLazy, so each getListView call goes
 * through that wrapper. New entries arrive as results under request code 100 and are appended only
 * if they are non-empty and not already present. An empty list is saved and returned as null, not
 * as an empty list.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.ChannelHelper;
import unnamed.ClickHandler;
import unnamed.DragMoveListener2;
import unnamed.FloatViewManager;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.SwipeDismissScrollListener;
import unnamed.SwipeDismissTouchListener;
import unnamed.TouchDispatcher;
import unnamed.ValueProvider;
import unnamed.ViewFinder;

public final class EditCellTowerListWnd extends AppBaseWnd implements InterstitialManager.Listener {
    /**
     * The one key for the launching intent, the saved-state bundle and the result intent.
     */
    public static final String cellTowersExtra = EditCellTowerListWnd.class.getName() + ".ct";
    public CellTowerAdapter adapter;
    /**
     * Wraps a ListViewProvider that finds R.id.list in this window's layout, so getListView is
     * first used after setContentView in onCreate.
     */
    public final ValueProvider listViewLazy = ChannelHelper.async(new ListViewProvider(this));
    public SwipeDismissTouchListener scrollHelper;
    public FloatViewManager floatViewManager;
    /**
     * Final and created with the activity, so the adapter can read it without a null check;
     * incoming lists are copied into it, not adopted.
     */
    public final ArrayList<String> towers = new ArrayList<>();

    @Override
    public NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_cell_tower_list_wnd);
        SetSupportActionBar(R.id.toolbar_top);
        ArrayList<String> cellTowers;
        if (savedInstanceState == null) {
            cellTowers = getIntent().getStringArrayListExtra(cellTowersExtra);
        } else {
            cellTowers = savedInstanceState.getStringArrayList(cellTowersExtra);
        }
        // A null extra, including the null that onSaveInstanceState writes for an empty list,
        // leaves towers empty.
        if (cellTowers != null) {
            towers.addAll(cellTowers);
        }

        getListView().setFloatAlpha(0.8f);
        getListView().setDivider(null);
        // The empty view appears whenever the adapter count is 0.
        getListView().setEmptyView(requireView(R.id.empty));
        // The footer goes in before setAdapter, as older ListView versions require.
        blBaseGgFrgWnd.AddFooterViewForFab(this, getListView());
        adapter = new CellTowerAdapter(this);
        getListView().setAdapter(adapter);
        // Drag rendering, drop, swipe-to-dismiss, touch and add-button handling are all wired to
        // this activity through the helpers set up here.
        floatViewManager = new FloatViewManager(this, getListView(), adapter);
        getListView().setFloatViewManager(floatViewManager);
        getListView().setDropListener(new DragMoveListener2(2, this));
        scrollHelper = new SwipeDismissTouchListener(getListView(), new EditCellTowerListActions(this));
        getListView().setOnScrollListener(new SwipeDismissScrollListener(scrollHelper));
        getListView().setOnTouchListener(new TouchDispatcher(2, this));
        requireView(R.id.add).setOnClickListener(new ClickHandler(6, this));
    }

    @Override
    public void onDestroy() {
        ActivityDispatcher.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (GetResumeFragmentsCalledCount() == 1) {
            showAd("/Ad/EditCellTowerList");
            ActivityDispatcher.postWithDelay(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty is stored as null; onCreate turns that back into an empty list, so the round trip
        // keeps the same contents.
        ArrayList<String> cellTowers = towers.isEmpty() ? null : towers;
        outState.putStringArrayList(cellTowersExtra, cellTowers);
    }

    public DragSortListView getListView() {
        return (DragSortListView) listViewLazy.getValue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                final String acts = PickCellTowerWnd.EXTRA_CELL_TOWERS;
                // Tolerates a null data intent; the isEmpty check below then rejects the resulting
                // null string.
                String cellTower = data == null ? null : data.getStringExtra(acts);
                // Skips empty strings and exact duplicates; otherwise it appends, refreshes and
                // scrolls to the last row, which is index 3 after a fourth entry.
                if (!TextUtils.isEmpty(cellTower) && towers.indexOf(cellTower) < 0) {
                    towers.add(cellTower);
                    adapter.notifyDataSetChanged();
                    getListView().setSelection(adapter.getCount() - 1);
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // The caller gets a null extra, not an empty list, when every tower was removed.
        ArrayList<String> cellTowers = towers.isEmpty() ? null : towers;
        Intent data = new Intent().putStringArrayListExtra(cellTowersExtra, cellTowers);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public String getAdUnitId() {
        return "/EditCellTowerList";
    }

    @Override
    public void onStateChanged(boolean isShowingAd) {
        // Registers only while an ad is showing; onDestroy removes the listener.
        if (isShowingAd) {
            ActivityDispatcher.getInstance().listeners.add(this);
        }
    }

    @Override
    public void onClosed() {

    }

    /**
     * Reads towers directly, so refreshed rows match the list after each notifyDataSetChanged.
     */
    public final class CellTowerAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public CellTowerAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            return towers.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null instead of throwing.
            return position >= 0 && position < getCount() ? towers.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.simple_drag_list_item_1, parent, false);
            }
            TextView tvTitle = (TextView) ViewFinder.findView(v, R.id.title);
            tvTitle.setText((String) getItem(position));
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports disabled, so ListView performs no item clicks or selection on
            // rows.
            return false;
        }
    }
}
