/*
 * Activity that edits an ordered list of Bluetooth device names in a drag-sort list and hands the
 * list back to its caller when it finishes. The list comes from the launching intent on first
 * creation and from saved state after recreation. New names come from two routes: the pick
 * dialog's onDeviceSelected callback, or the PickAvailBtDeviceWnd result under request code 100.
 * Which route the add button uses depends on usePickDialog, and both routes end in addDevice. The
 * adapter reads the devices field directly, so edits appear once notifyDataSetChanged runs.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.BluetoothUtil;
import unnamed.DeviceTouchListener;
import unnamed.FloatViewManager;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.SwipeDismissScrollListener;
import unnamed.SwipeDismissTouchListener;
import unnamed.ViewFinder;

public final class EditBtDeviceListWnd extends AppBaseWnd implements
        PickBtDeviceDialog.PickBtDeviceListener, InterstitialManager.Listener {
    /**
     * Intent key for the flag that picks the add route; it defaults to true (dialog), and
     * startForResult sets it to false (picker activity).
     */
    public static final String pickDialogExtra = EditBtDeviceListWnd.class.getName() + ".pd";
    /**
     * The one key used for the launching intent, the saved-state bundle and the result intent, so
     * the list is read and written under the same name everywhere.
     */
    public static final String deviceNamesExtra = EditBtDeviceListWnd.class.getName() + ".name";
    /**
     * After onCreate this is not null, because a missing extra or saved value is replaced with an
     * empty list.
     */
    public ArrayList<String> devices;
    public DragSortListView listView;
    public SwipeDismissTouchListener scrollHelper;
    public FloatViewManager floatViewManager;
    public DeviceAdapter adapter;
    public boolean usePickDialog;

    /**
     * Reads the outer devices list on every call instead of holding a copy, so the list and the
     * rows stay in step after notifyDataSetChanged.
     */
    public final class DeviceAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public DeviceAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        /**
         * Together with isEnabled returning false for each row, this makes ListView treat no row
         * as clickable or selectable.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            return devices == null ? 0 : devices.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing; with three devices, position
            // 3 gives null.
            return position >= 0 && position < getCount() ? devices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so a row's id changes when drag-sorting moves it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused as it is, and the layout is inflated only when ListView has
            // none to offer.
            if (v == null) {
                v = inflater.inflate(R.layout.simple_drag_list_item_1, parent, false);
            }
            TextView tvTitle = (TextView) ViewFinder.findView(v, R.id.title);
            tvTitle.setText((String) getItem(position));
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_bt_device_list_wnd);
        SetSupportActionBar(R.id.toolbar_top);
        // On a fresh start the list comes from the intent; after recreation the saved copy wins,
        // so edits survive rotation.
        if (savedInstanceState == null) {
            devices = getIntent().getStringArrayListExtra(deviceNamesExtra);
        } else {
            devices = savedInstanceState.getStringArrayList(deviceNamesExtra);
        }
        if (devices == null) {
            devices = new ArrayList<>();
        }
        // True is the default when the intent carries no pickDialogExtra.
        usePickDialog = true;
        usePickDialog = getIntent().getBooleanExtra(pickDialogExtra, usePickDialog);

        listView = (DragSortListView) requireView(R.id.list);
        listView.setFloatAlpha(0.8f);
        listView.setDivider(null);
        listView.setEmptyView(getView(R.id.empty));
        // The footer is added before setAdapter, an order that older ListView versions require.
        blBaseGgFrgWnd.AddFooterViewForFab(this, listView);
        adapter = new DeviceAdapter(this);
        listView.setAdapter(adapter);
        // The float view manager gets both the list and the adapter to render the row being
        // dragged; drop, swipe and touch handling are wired to this activity next.
        floatViewManager = new FloatViewManager(this, listView, adapter);
        listView.setFloatViewManager(floatViewManager);
        listView.setDropListener(new EditBtDeviceDragListener(this));
        scrollHelper = new SwipeDismissTouchListener(listView, new EditBtDeviceListActions(this));
        listView.setOnScrollListener(new SwipeDismissScrollListener(scrollHelper));
        listView.setOnTouchListener(new DeviceTouchListener(this));

        View addBtn = requireView(R.id.add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usePickDialog) {
                    if (BluetoothUtil.hasBluetoothPermissions(EditBtDeviceListWnd.this, true, false)) {
                        FragmentManager fm = getSupportFragmentManager();
                        // Looking the dialog up by tag first keeps a quick double tap from
                        // stacking two pick dialogs.
                        if (fm.findFragmentByTag("PickBtDeviceDlgFrg") == null) {
                            PickBtDeviceDialog.show(EditBtDeviceListWnd.this, fm, false);
                        }
                    }
                } else {
                    // Passes the names already in the list to the picker activity; if devices were
                    // null, the extra would be left out.
                    String[] adnArr = devices == null ? null : devices.toArray(new String[0]);
                    if (BluetoothUtil.hasBluetoothPermissions(EditBtDeviceListWnd.this, true, true)) {
                        Intent intent = new Intent(EditBtDeviceListWnd.this, PickAvailBtDeviceWnd.class);
                        if (adnArr != null) {
                            intent.putExtra(PickAvailBtDeviceWnd.EXTRA_ADNS, adnArr);
                        }
                        // Request code 100 is the value onActivityResultFragments checks for.
                        EditBtDeviceListWnd.this.startActivityForResult(intent, 100);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the listener that onStateChanged may have added.
        ActivityDispatcher.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Only the first onResumeFragments call shows the ad and posts to ActivityDispatcher, so
        // later resumes do neither again.
        if (GetResumeFragmentsCalledCount() == 1) {
            showAd("/Ad/EditBtDeviceList");
            ActivityDispatcher.postWithDelay(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(deviceNamesExtra, devices);
    }

    @Override
    public NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    @Override
    public String getAdUnitId() {
        return "/EditBtDeviceList";
    }

    @Override
    public void onStateChanged(boolean interstitialAdShowing) {
        // Registers only when an interstitial starts showing; nothing is removed when it stops,
        // and onDestroy does the removal.
        if (interstitialAdShowing) {
            ActivityDispatcher.getInstance().listeners.add(this);
        }
    }

    @Override
    public void onClosed() {
    }

    /**
     * Ignores null or empty names and exact duplicates, otherwise appends, refreshes and scrolls
     * to the new last row. For example, with ["A","B"], adding "B" does nothing, while "C" makes
     * three items and selects position 2.
     */
    public void addDevice(String deviceName) {
        if (TextUtils.isEmpty(deviceName) || devices.contains(deviceName)) {
            return;
        }
        devices.add(deviceName);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onDeviceSelected(String deviceName) {
        addDevice(deviceName);
    }

    @Override
    public void finish() {
        // The result is RESULT_OK with the current list however the screen is closed, back press
        // included, so the caller always gets the edits.
        Intent data = new Intent().putStringArrayListExtra(deviceNamesExtra, devices);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
        // Code 100 is fully handled here and never reaches super. A null EXTRA_DN name is rejected
        // by addDevice's isEmpty check.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                String deviceName = data.getStringExtra(PickAvailBtDeviceWnd.EXTRA_DN);
                addDevice(deviceName);
            }
            return;
        }
        super.onActivityResultFragments(requestCode, resultCode, data);
    }

    /**
     * Returns silently without Bluetooth permission. Otherwise it sends a non-null list, forces
     * the picker-activity route and starts with code 100 on the fragment, so the fragment receives
     * the result.
     */
    public static void startForResult(Fragment frg, ArrayList<String> devices) {
        if (!BluetoothUtil.hasBluetoothPermissions(frg.requireContext(), true, true)) {
            return;
        }
        Intent intent = new Intent(frg.getActivity(), EditBtDeviceListWnd.class);
        if (devices == null) {
            devices = new ArrayList<>();
        }
        intent.putStringArrayListExtra(deviceNamesExtra, devices);
        intent.putExtra(pickDialogExtra, false);
        frg.startActivityForResult(intent, 100, null);
    }
}
