/*
 * Shows a list of Bluetooth device names and lets the user copy one into a name field, which is
 * then returned to the caller. onCreate registers two listeners with the shared BluetoothScanner,
 * and onDestroy removes them under the same monitor. scan either shows saved devices or starts
 * discovery. DeviceListAdapter.refreshDevices adds bonded devices to the names, and setItems sorts
 * them and applies a DiffUtil update. A tap on a row goes through DeviceViewHolder and the
 * PickAvailBtDeviceBinder back to this window, which puts the bare name in nameEdit; OK returns
 * that text under EXTRA_DN.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.collection.MutableScatterSet;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.widget.blLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import unnamed.ActivityDispatcher;
import unnamed.NativeAdHolder;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.BluetoothScanner;
import unnamed.BluetoothUtil;
import unnamed.DialogHostFragment;
import unnamed.InterstitialManager;
import unnamed.StringUtils;

final public class PickAvailBtDeviceWnd extends AppBaseWnd
		implements InterstitialManager.Listener {
	/**
	 * Key of the input string array of names that the list marks with a "(V) " prefix; both keys
	 * are the full class name plus a suffix.
	 */
	public static final String EXTRA_ADNS;
	/**
	 * Key of the result name, which is null when the field was left blank.
	 */
	public static final String EXTRA_DN;
	static {
		String name = PickAvailBtDeviceWnd.class.getName();
		EXTRA_ADNS = StringUtils.concat(name, ".adns");
		EXTRA_DN = StringUtils.concat(name, ".dn");
	}
	public EditText nameEdit;
	public RecyclerView deviceList;
	public View emptyView;
	public ImageButton refreshButton;
	public View scanningView;
	public DeviceListAdapter adapter;
	public BtDeviceSelectionListener btStateListener;
	public PickAvailBtDeviceSelectionListener scanListener;
	/**
	 * Filled from EXTRA_ADNS; the adapter receives this same set and checks it each time a row is
	 * bound.
	 */
	public final Set<String> selectedNames = new MutableScatterSet<String>().asMutableSet();
	/**
	 * Set by setScanning; while true, scan returns without doing anything.
	 */
	public boolean scanning;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_avail_bt_device_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		// A missing extra leaves the set empty, so no row gets the "(V) " mark.
		final String[] adns = getIntent().getStringArrayExtra(EXTRA_ADNS);
		if (null != adns) {
			selectedNames.addAll(Arrays.asList(adns));
		}

		btStateListener = new BtDeviceSelectionListener(this);
		scanListener = new PickAvailBtDeviceSelectionListener(this);
		final BluetoothScanner scanner = BluetoothScanner.SingletonHolder.INSTANCE;
		// Both listener lists are guarded by the lock list's monitor, the same one onDestroy
		// uses. The contains checks keep each listener from being added twice.
		synchronized (scanner.lock) {
			if (!scanner.lock.contains(btStateListener)) {
				scanner.lock.add(btStateListener);
			}
			if (!scanner.listeners.contains(scanListener)) {
				scanner.listeners.add(scanListener);
			}
		}

		// These views and emptyView must be found before scan(true) below, because scan can reach
		// setScanning and setItems, which use refreshButton, scanningView and emptyView.
		refreshButton = (ImageButton) requireView(R.id.refresh);
		scanningView = requireView(R.id.scanning);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan(false);
			}
		});

		deviceList = (RecyclerView) requireView(R.id.list);
		emptyView = requireView(R.id.empty);
		deviceList.setHasFixedSize(true);
		final blLinearLayoutManager layout = new blLinearLayoutManager(RecyclerView.VERTICAL);
		deviceList.setLayoutManager(layout);
		// The adapter is built only after emptyView is found, because its constructor calls
		// setItems, which sets emptyView's visibility.
		adapter = new DeviceListAdapter(this, selectedNames, new PickAvailBtDeviceBinder(this));
		deviceList.setAdapter(adapter);

		// With init true, any saved devices are shown and discovery is skipped.
		scan(true);

		nameEdit = (EditText) requireView(R.id.name);
		final View okBtn = requireView(R.id.ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed blank input becomes null, so the caller gets RESULT_CANCELED with a null
				// EXTRA_DN; any other text gives RESULT_OK.
				String name = nameEdit.getText().toString().trim();
				if (name.isEmpty()) {
					name = null;
				}
				final Intent intent = new Intent();
				intent.putExtra(EXTRA_DN, name);
				setResult(null != name ? RESULT_OK : RESULT_CANCELED, intent);
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Removes both listeners under the same monitor that onCreate used to add them.
		final BluetoothScanner scanner = BluetoothScanner.SingletonHolder.INSTANCE;
		synchronized (scanner.lock) {
			scanner.lock.remove(btStateListener);
			scanner.listeners.remove(scanListener);
		}
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		// Runs only on the call where GetResumeFragmentsCalledCount returns 1, not on every
		// resume.
		if (1 == GetResumeFragmentsCalledCount()) {
			showAd("/Ad/PickAvailBtDevice");
			ActivityDispatcher.postWithDelay(this);
		}
	}

	public void setScanning(boolean scanning) {
		// INVISIBLE keeps the refresh button's space in the layout while the scanning indicator
		// shows, and the screen is kept on for as long as scanning is true.
		refreshButton.setVisibility(scanning ? View.INVISIBLE : View.VISIBLE);
		scanningView.setVisibility(scanning ? View.VISIBLE : View.GONE);
		this.scanning = scanning;
		deviceList.setKeepScreenOn(scanning);
	}

	@SuppressLint("MissingPermission")
	public void scan(boolean init) {
		// A tap on refresh while a scan is running is ignored.
		if (scanning) {
			return;
		}

		if (init) {
			// On the first scan, a non-empty saved set is shown and discovery is skipped; an empty
			// saved set falls through to discovery.
			final Set<String> devices = BluetoothScanner.loadSavedDevices();
			if (devices.size() > 0) {
				if (null != adapter) {
					adapter.refreshDevices(this, devices, true);
				}
				return;
			}
		}

		final BluetoothScanner scanner = BluetoothScanner.SingletonHolder.INSTANCE;
		scanner.startDiscovery();
		// When scanner.adapter is null, scanning stays false and the refresh button stays visible.
		if (null != scanner.adapter) {
			setScanning(true);
		}
	}

	@Override
	public void onStateChanged(boolean resumed) {
		// Adds this window to the dispatcher's listener list on each resume; onDestroy removes it.
		if (resumed) {
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}

	@Override
	public void onClosed() {
		// Ignore
	}

	@Override
	public NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public String getAdUnitId() {
		return "/PickAvailBtDevice";
	}

	/**
	 * Holds the sorted names shown in the list; items is guarded by lock because
	 * Filter.performFiltering reads it on a worker thread.
	 */
	public static final class DeviceListAdapter
			extends RecyclerView.Adapter<RecyclerView.ViewHolder>
			implements Filterable {
		public final Set<String> selectedNames;
		public final LayoutInflater inflater;
		public final ItemListener listener;
		public final Object lock;
		public final ArrayList<String> items;
		public final DeviceFilter filter;

		public DeviceListAdapter(Context context, Set<String> selectedNames,
				PickAvailBtDeviceBinder binder) {
			this.selectedNames = selectedNames;
			inflater = LayoutInflater.from(context);
			listener = binder;
			lock = new Object();
			items = new ArrayList<>();
			filter = new DeviceFilter();
			// Passing its own empty list dispatches no change, but it leaves emptyView visible.
			setItems(items);
		}

		@Override
		public Filter getFilter() {
			return filter;
		}

		public void setItems(Collection<String> names) {
			// Sorts a copy, then diffs it against the old items and swaps the contents under lock
			// before dispatching, so RecyclerView sees a list that matches the diff. Example:
			// items [A, c] and names {b, A} give [A, b], with c removed and b inserted; emptyView
			// shows only when names is empty.
			final ArrayList<String> sorted = new ArrayList<>(names);
			Collections.sort(sorted, new DeviceNameComparator());
			synchronized (lock) {
				final DiffUtil.DiffResult diff =
						DiffUtil.calculateDiff(new DeviceDiffCallback(items, sorted));
				items.clear();
				items.addAll(sorted);
				diff.dispatchUpdatesTo(this);
			}
			final int size = names.size();
			((PickAvailBtDeviceBinder) listener).wnd.emptyView
					.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View view = inflater.inflate(R.layout.simple_selectable_rv_item_1, parent, false);
			return new DeviceViewHolder(view, listener);
		}

		@Override
		public int getItemCount() {
			synchronized (lock) {
				return items.size();
			}
		}

		@SuppressLint("MissingPermission")
		public void refreshDevices(PickAvailBtDeviceWnd wnd, Set<String> devices,
				boolean warnIfEmpty) {
			synchronized (lock) {
				// Clearing the snapshot makes the next filtering pass copy the fresh items instead
				// of searching an old list.
				filter.originalItems = null;
			}
			// Bonded devices are always offered as candidates
			final Set<BluetoothDevice> bonded = BluetoothUtil.getBondedDevices();
			if (null != bonded) {
				for (BluetoothDevice device : bonded) {
					// Adds into the caller's set, so the set passed in is changed; a set with only
					// bonded devices counts as non-empty below.
					devices.add(BluetoothUtil.getDeviceId(device));
				}
			}
			// The dialog shows only when warnIfEmpty is set and neither saved nor bonded devices
			// exist; the empty list is still applied.
			if (warnIfEmpty && devices.isEmpty()) {
				DialogHostFragment.show(wnd, null, wnd.getString(R.string.no_bt_candidate));
			}
			setItems(devices);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			synchronized (lock) {
				// Out-of-range positions are skipped, which leaves the row's earlier text.
				// Selected names show as "(V) name", but clicks read items directly and get the
				// bare name.
				if (position >= 0 && position < items.size()) {
					final String name = items.get(position);
					final String text = selectedNames.contains(name) ? "(V) " + name : name;
					((DeviceViewHolder) holder).nameText.setText(text);
				}
			}
		}

		/**
		 * Receives clicks on list items.
		 */
		public interface ItemListener {}

		/**
		 * Runs performFiltering on a worker thread and publishResults on the main thread, matching
		 * names by case-insensitive substring.
		 */
		public final class DeviceFilter extends Filter {
			public ArrayList<String> originalItems;

			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				final FilterResults results = new FilterResults();
				// The first pass stores items as the unfiltered base, so each query searches the
				// full list and not the previous result. Example: with base [Buds, Car Kit], the
				// query "bu" gives [Buds], and a following empty query restores both.
				if (null == originalItems) {
					synchronized (lock) {
						originalItems = new ArrayList<>(items);
					}
				}
				final ArrayList<String> list;
				synchronized (lock) {
					list = new ArrayList<>(originalItems);
				}
				if (null != constraint && constraint.length() != 0) {
					final String query = constraint.toString().toLowerCase();
					final int count = list.size();
					final ArrayList<String> matched = new ArrayList<>();
					for (int i = 0; i < count; i++) {
						final String name = list.get(i);
						if (name.toLowerCase().contains(query)) {
							matched.add(name);
						}
					}
					results.values = matched;
					results.count = matched.size();
				} else {
					results.values = list;
					results.count = list.size();
				}
				return results;
			}

			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {
				synchronized (lock) {
					//noinspection unchecked
					setItems((List<String>) results.values);
				}
			}
		}
	}

	/**
	 * Uses case-insensitive equality for both identity and contents, so "buds" replacing "Buds"
	 * produces no change and the row keeps its old text.
	 */
	public static final class DeviceDiffCallback extends DiffUtil.Callback {
		public final List<String> oldItems;
		public final List<String> newItems;

		public DeviceDiffCallback(List<String> oldItems, ArrayList<String> newItems) {
			this.oldItems = oldItems;
			this.newItems = newItems;
		}

		@Override
		public boolean areItemsTheSame(int oldPosition, int newPosition) {
			final List<String> list = oldItems;
			// A null old list counts as empty: it matches nothing and has size 0.
			if (null == list) {
				return false;
			}
			return list.get(oldPosition).equalsIgnoreCase(newItems.get(newPosition));
		}

		@Override
		public int getNewListSize() {
			return newItems.size();
		}

		@Override
		public int getOldListSize() {
			final List<String> list = oldItems;
			return null == list ? 0 : list.size();
		}

		@Override
		public boolean areContentsTheSame(int oldPosition, int newPosition) {
			return areItemsTheSame(oldPosition, newPosition);
		}
	}

	/**
	 * The whole row view is the TextView, and onClick finds the window through the
	 * PickAvailBtDeviceBinder that the listener is cast to.
	 */
	public static final class DeviceViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {
		public final TextView nameText;
		public final DeviceListAdapter.ItemListener listener;

		public DeviceViewHolder(View view, DeviceListAdapter.ItemListener listener) {
			super(view);
			nameText = (TextView) view;
			this.listener = listener;
			nameText.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			final DeviceListAdapter.ItemListener itemListener = listener;
			if (null != itemListener) {
				final int pos = getBindingAdapterPosition();
				// NO_POSITION means the row has no adapter position at the moment, so the click is
				// dropped.
				if (RecyclerView.NO_POSITION != pos) {
					final PickAvailBtDeviceWnd wnd = ((PickAvailBtDeviceBinder) itemListener).wnd;
					if (null != wnd.nameEdit) {
						final DeviceListAdapter adapter = wnd.adapter;
						String name = null;
						if (pos >= 0) {
							// Reads the bare name from adapter.items, so the "(V) " display prefix
							// never reaches nameEdit; a position past the end leaves the field
							// unchanged.
							final ArrayList<String> items = adapter.items;
							if (pos < items.size()) {
								name = items.get(pos);
							}
						}
						if (null != name) {
							wnd.nameEdit.setText(name);
						}
					}
				}
			}
		}
	}
}
