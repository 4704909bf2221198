/*
 * Shows the cell towers the phone has seen, sorts them by distance or by last-seen time, and
 * copies a tapped tower into the cell-towers edit box. The window reads the caller's towers into
 * selectedTowers and hosts one CellTowerListFragment. That fragment snapshots
 * PhoneStateRecv.cellLocations into AddressState rows held by an AddressResolver adapter. Each
 * row's address is filled in by a worker tied to the fragment's view lifecycle. The sort choice
 * lives in a fragment-scoped SortViewModel, and every change to it re-sorts the rows.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.app.Dialog;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.inputmethod.TargetCallback;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.ap.srvc.PhoneStateRecv;
import com.lorsaza.gphone.aprofile.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kotlinx.coroutines.Job;

import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.AppLocale;
import unnamed.BaseDialogFragment3;
import unnamed.BaseListFragment;
import unnamed.CellCache;
import unnamed.ClickHandler;
import unnamed.CoroutineContexts;
import unnamed.DelegatingComparator;
import unnamed.DeviceUtils;
import unnamed.DialogClickHandler;
import unnamed.GeoFenceEntry;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.SynchronizedLazy;

/**
 * Lets the user pick a cell tower from the towers seen before (the cell locations kept by
 * PhoneStateRecv), or type one. The towers already in the caller's list come in under EXTRA_ACTS
 * and are marked; the picked text goes back under EXTRA_CELL_TOWERS.
 */
public final class PickCellTowerWnd extends AppBaseWnd implements InterstitialManager.Listener {
    /**
     * Both keys are prefixed with the class name so they cannot clash with other extras in the
     * same intent.
     */
    public static final String EXTRA_ACTS = PickCellTowerWnd.class.getName() + ".acts";
    public static final String EXTRA_CELL_TOWERS = PickCellTowerWnd.class.getName() + ".ct";
    /**
     * Lazy, so requireView first runs on getValue, after onCreate has set the content view.
     */
    public final SynchronizedLazy edtCellTowers = new SynchronizedLazy<>(() -> requireView(R.id.cell_towers));
    /**
     * Towers passed in by the caller; a row whose cell text is in this set gets a "(V) " prefix.
     */
    public final Set<String> selectedTowers = new HashSet<>();

    @Override
    public NativeAdHolder CreateAdManager() {
        return new AdVisibilityController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_cell_tower_wnd);
        SetSupportActionBar(R.id.toolbar_top);
        final String[] towers = getIntent().getStringArrayExtra(EXTRA_ACTS);
        if (towers != null) {
            Collections.addAll(selectedTowers, towers);
        }
        final FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment under this tag, so a new one
        // is added only on first creation and the list is not stacked twice.
        CellTowerListFragment frg = (CellTowerListFragment) fm.findFragmentByTag("CellTowerListFrg");
        if (frg == null) {
            frg = new CellTowerListFragment();
            AppHelpers.commitSafely(this, fm.beginTransaction().add(R.id.container, frg, "CellTowerListFrg"));
        }
        final CellTowerListFragment listFrg = frg;
        requireView(R.id.sort).setOnClickListener(v -> listFrg.showSortDialog());
        requireView(R.id.ok).setOnClickListener(new ClickHandler(7, this));
    }

    @Override
    public void onDestroy() {
        ActivityDispatcher.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Only the first resume shows the ad and posts this window to ActivityDispatcher; later
        // resumes skip both.
        if (GetResumeFragmentsCalledCount() == 1) {
            showAd("/Ad/PickCellTower");
            ActivityDispatcher.postWithDelay(this);
        }
    }

    @Override
    public void onStateChanged(boolean resumed) {
        if (resumed) {
            // Registered on resume; onDestroy removes it again.
            ActivityDispatcher.getInstance().listeners.add(this);
        }
    }

    @Override
    public void onClosed() {
    }

    @Override
    public String getAdUnitId() {
        return "/PickCellTower";
    }

    /**
     * One seen tower: where it was last seen from, when, and how far that is from the newest fix.
     * place.address is filled by CellTowerAddressWorker; done tells it was resolved.
     */
    public static final class AddressState {
        /**
         * The text matched against selectedTowers and written to the edit box when the row is
         * tapped.
         */
        public final String cell;
        public final Place place = new Place();
        public final long lastSeen;
        /**
         * Metres from the newest fix, from Location.distanceBetween; 0 for the newest entry
         * itself.
         */
        public final float distance;
        public final boolean current;
        public boolean done;

        public AddressState(GeoFenceEntry entry, float distance, boolean current) {
            this.cell = entry.place.describe();
            place.latitude = entry.latitude;
            place.longitude = entry.longitude;
            place.accuracy = entry.radius;
            this.lastSeen = entry.time;
            this.distance = distance;
            this.current = current;
        }
    }

    /**
     * Rows show the tower, when it was last seen and its address; addresses are looked up one row
     * at a time by a CellTowerAddressWorker, whose job is kept in the row's tag.
     */
    public static final class AddressResolver extends BaseAdapter {
        public final CellTowerListFragment owner;
        public final Geocoder geocoder;
        public final ArrayList<AddressState> items = new ArrayList<>();

        public AddressResolver(CellTowerListFragment owner) {
            this.owner = owner;
            this.geocoder = new Geocoder(owner.requireContext(), AppLocale.getCurrentLocale());
        }

        public static void applyAddress(TextView view, AddressState state) {
            view.setText(state.place.toDisplayString(view.getContext(), true, true));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AddressState getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps its tag, which is why an old worker job is looked up below.
            View v = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            final AddressState state = getItem(position);
            final PickCellTowerWnd wnd = (PickCellTowerWnd) owner.getActivity();
            String title = state.cell;
            // Example: cell "X" in selectedTowers gives "(V) X"; if it is also current, that whole
            // string goes into the cell_tower_current format.
            if (wnd != null && wnd.selectedTowers.contains(state.cell)) {
                title = "(V) " + title;
            }
            if (state.current) {
                title = v.getContext().getString(R.string.cell_tower_current, title);
            }
            ((TextView) v.findViewById(android.R.id.text1)).setText(title + "\n"
                    + DateUtils.getRelativeTimeSpanString(state.lastSeen));
            final TextView address = v.findViewById(android.R.id.text2);
            final Object old = address.getTag(R.id.set_address_worker);
            // A recycled row may still have a job running for the state it showed before;
            // cancelling it stops a stale address landing in this row.
            if (old instanceof Job) {
                ((Job) old).cancel(null);
            }
            applyAddress(address, state);
            // Resolved states are not looked up again; the worker holds the TextView only weakly
            // so a pending lookup does not keep it alive.
            if (!state.done) {
                final CellTowerAddressWorker worker = new CellTowerAddressWorker(new WeakReference<>(address), state, this);
                // Runs in the fragment's view lifecycle scope, so pending lookups end when the
                // list's view is destroyed; the job goes into the tag for the cancel above.
                address.setTag(R.id.set_address_worker, DeviceUtils.launch(LifecycleOwnerKt.getLifecycleScope(owner.getViewLifecycleOwner()),
                        CoroutineContexts.mainNowContext, null, (s, c) -> worker.run(c), 2));
            }
            return v;
        }
    }

    public static final class SortViewModel extends ViewModel {
        /** 0 sorts by distance, 1 by the time last seen. */
        public final MutableLiveData<Integer> selection = new MutableLiveData<>();
    }

    public static final class CellTowerListFragment extends BaseListFragment {
        public static final int REQUEST_SELECT = 1;
        public static final int SORT_ORDER = 0;
        public AddressResolver adapter;

        public SortViewModel getViewModel() {
            // Scoped to this fragment, so each call returns the same SortViewModel and the choice
            // survives recreation.
            return new ViewModelProvider(this).get(SortViewModel.class);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Listens for the sort dialog's result under its class name, the same tag
            // showSortDialog uses; the listener is tied to the view lifecycle.
            getChildFragmentManager().setFragmentResultListener(SortDialogFragment.class.getName(), getViewLifecycleOwner(), new TargetCallback(0, this));
            setEmptyText(getString(R.string.cell_tower_none));
            // The adapter must exist before loadTowers, which fills adapter.items.
            adapter = new AddressResolver(this);
            loadTowers();
            setListAdapter(adapter);
            setListShown(true, false);
            // Re-sorts on each selection change; if a selection is already set, the observer also
            // fires once when it starts.
            getViewModel().selection.observe(getViewLifecycleOwner(), sel -> sortTowers());
        }

        /**
         * Distances are measured from the newest recorded fix; a tower is current while the phone
         * is registered to it.
         */
        public void loadTowers() {
            // Cleared first so a reload never duplicates rows; with no cache the list stays empty
            // and shows the empty text.
            adapter.items.clear();
            final CellCache cache = PhoneStateRecv.cellLocations;
            if (cache == null) {
                return;
            }
            final ArrayList<GeoFenceEntry> entries;
            synchronized (cache.cells) {
                // The copy is taken under the lock on cache.cells, so the loops below work on a
                // snapshot without holding it.
                entries = new ArrayList<>(cache.cells.asMap().values());
            }
            GeoFenceEntry newest = null;
            // Newest by time; on a tie the earlier entry in the snapshot wins. With no entries
            // both loops are skipped.
            for (GeoFenceEntry e : entries) {
                if (newest == null || e.time > newest.time) {
                    newest = e;
                }
            }
            final ArrayList currentCells = PhoneStateRecv.INSTANCE.cells;
            // distanceBetween writes its result into this one-element array, which is reused for
            // every entry.
            final float[] distance = new float[1];
            for (GeoFenceEntry e : entries) {
                Location.distanceBetween(newest.latitude, newest.longitude, e.latitude, e.longitude, distance);
                // contains uses equals, so a tower is current when an equal place is among the
                // registered cells at load time.
                adapter.items.add(new AddressState(e, distance[0], currentCells.contains(e.place)));
            }
            sortTowers();
        }

        @SuppressWarnings("unchecked")
        public void sortTowers() {
            final Integer sel = getViewModel().selection.getValue();
            // When nothing has been picked yet, the value is null and falls back to SORT_ORDER,
            // which is distance.
            final int order = sel != null ? sel : SORT_ORDER;
            // true gives distance order and false gives last-seen order; the list is sorted in
            // place, then redrawn.
            Collections.sort(adapter.items, new DelegatingComparator(new CellTowerComparator(order == 0), 1));
            adapter.notifyDataSetChanged();
        }

        public void showSortDialog() {
            final Bundle args = new Bundle();
            final Integer sel = getViewModel().selection.getValue();
            // The dialog opens with the current order checked.
            args.putInt(SortDialogFragment.ARG_KEY_NAME, sel != null ? sel : SORT_ORDER);
            BaseDialogFragment3.DialogShower.show(this, newSortDialog(args), getChildFragmentManager(), SortDialogFragment.class.getName());
        }

        private static SortDialogFragment newSortDialog(Bundle args) {
            final SortDialogFragment dialog = new SortDialogFragment();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            final PickCellTowerWnd wnd = (PickCellTowerWnd) getActivity();
            // Ignores positions past the adapter's rows; a tap replaces the edit box's text rather
            // than appending to it.
            if (wnd != null && position < adapter.getCount()) {
                ((EditText) wnd.edtCellTowers.getValue()).setText(adapter.getItem(position).cell);
            }
        }
    }

    /**
     * Picks the sort order; DialogClickHandler sends the clicked index under "s".
     */
    public static final class SortDialogFragment extends BaseDialogFragment3 {
        public static final int ARG_KEY = 0;
        public static final String ARG_KEY_NAME = "s";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String[] items = {getString(R.string.cell_tower_sort_distance), getString(R.string.cell_tower_sort_last_seen)};
            // The item from the arguments is checked, or index 0 (distance) when none is given.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.cell_tower_sort)
                    .setSingleChoiceItems(items, requireArguments().getInt(ARG_KEY_NAME, ARG_KEY), new DialogClickHandler(1, this))
                    .create();
        }
    }
}
