/*
 * Lets the user choose a Wi-Fi network name and returns it to the caller. The window hosts
 * SsidListFragment, which builds the list from WifiUtil.collectSsids and the configured networks.
 * If Wi-Fi is off the list loads at once; otherwise it loads after a scan-results broadcast.
 * Typing in ssidEdit filters the list through the fragment's ssidFilter, and tapping a row puts
 * its bare name in ssidEdit. OK returns the trimmed text under EXTRA_SSID. SSIDs passed in
 * EXTRA_ASSIDS are shown with a "(V) " prefix.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.MutableScatterSet;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import unnamed.ActivityDispatcher;
import unnamed.NativeAdHolder;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.BaseApp;
import unnamed.BaseListFragment;
import unnamed.InterstitialManager;
import unnamed.SafeComponentCalls;
import unnamed.StringUtils;
import unnamed.WifiSwitchCondition;
import unnamed.WifiUtil;

final public class PickWifiApWnd extends AppBaseWnd
		implements InterstitialManager.Listener {
	/**
	 * Key of the input SSIDs that are shown with the "(V) " prefix.
	 */
	public static final String EXTRA_ASSIDS;
	/**
	 * Key of the chosen SSID, which is null when the field is blank.
	 */
	public static final String EXTRA_SSID;
	static {
		String name = PickWifiApWnd.class.getName();
		EXTRA_ASSIDS = StringUtils.concat(name, ".assids");
		EXTRA_SSID = StringUtils.concat(name, ".ssid");
	}
	public final Set<String> selectedSsids = new MutableScatterSet<String>().asMutableSet();
	public EditText ssidEdit;
	/**
	 * Set once in onCreate; the fragment's ssidFilter stays null until loadSsids has run.
	 */
	public SsidListFragment listFragment;

	@Override
	public NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_wifi_ap_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		final String[] assids = getIntent().getStringArrayExtra(EXTRA_ASSIDS);
		if (null != assids) {
			selectedSsids.addAll(Arrays.asList(assids));
		}

		final int containerResId = R.id.container;
		final FragmentManager fm = getSupportFragmentManager();
		final String SsidListFragmentTag = "SsidListFrg";
		// Looking the fragment up by tag reuses one the framework has restored after recreation,
		// so a second copy is not added to the container.
		SsidListFragment frg = (SsidListFragment)
				fm.findFragmentByTag(SsidListFragmentTag);
		if (null == frg) {
			frg = new SsidListFragment();
			final FragmentTransaction trans = fm.beginTransaction();
			trans.add(containerResId, frg, SsidListFragmentTag);
			AppHelpers.commitSafely(this, trans);
		}
		listFragment = frg;

		ssidEdit = (EditText) requireView(R.id.ssid);
		ssidEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Ignore
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Ignore
			}

			@Override
			public void afterTextChanged(Editable s) {
				final SsidListFragment listFrg = listFragment;
				if (null != listFrg) {
					// Each edit filters the list by the trimmed text, and an empty string restores
					// the full list. Before the list loads, ssidFilter is null and typing does not
					// filter anything.
					final String name = s.toString().trim();
					final Filter filter = listFrg.ssidFilter;
					if (null != filter) {
						filter.filter(name);
					}
				}
			}
		});
		final View okBtn = requireView(R.id.ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is always RESULT_OK; blank input sends a null EXTRA_SSID.
				String name = ssidEdit.getText().toString().trim();
				if (name.isEmpty()) {
					name = null;
				}
				final Intent intent = new Intent();
				intent.putExtra(EXTRA_SSID, name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		if (1 == GetResumeFragmentsCalledCount()) {
			// Runs only on the call where GetResumeFragmentsCalledCount returns 1.
			showAd("/Ad/PickWifiAp");
			ActivityDispatcher.postWithDelay(this);
		}
	}

	public static final class SsidListFragment extends BaseListFragment {
		public static final int DEFAULT_ID = 0;
		public SsidListAdapter.SsidItemFilter ssidFilter;
		/**
		 * Waits for Wi-Fi scan results before the list is loaded.
		 */
		public BroadcastReceiver scanReceiver;

		/**
		 * Builds a set without duplicates from two sources, sorts it, marks the selected names,
		 * then installs a new adapter and points ssidFilter at that adapter's filter.
		 */
		public void loadSsids() {
			final Set<String> ssids = new MutableScatterSet<String>().asMutableSet();
			WifiUtil.collectSsids(ssids, -1);
			final WifiManager wm = ((CoreApp) BaseApp.getInstance()).getWifiManager();
			List<WifiConfiguration> confs = null;
			try {
				// Any exception from getConfiguredNetworks leaves confs null, so only the
				// collected SSIDs are listed.
				confs = null != wm ? wm.getConfiguredNetworks() : null;
			} catch (Exception e) {
				// Ignored
			}
			if (null != confs) {
				for (WifiConfiguration wifi : confs) {
					// Names that unquote to empty are skipped; the others are trimmed before
					// adding, and the set drops duplicates.
					final String name = WifiUtil.unquote(wifi.SSID);
					if (!TextUtils.isEmpty(name)) {
						ssids.add(name.trim());
					}
				}
			}

			final ArrayList<String> items = new ArrayList<String>(ssids);
			// Sorting happens before marking, so "(V) Home" keeps the position that "Home" had.
			Collections.sort(items, new SsidNameComparator());
			final int itemCount = items.size();
			for (int i = 0; i < itemCount; ++i) {
				final String ssid = items.get(i);
				final FragmentActivity act = getActivity();
				// Without an attached activity the selection can't be read, so the name is left
				// unmarked.
				if (null == act) {
					continue;
				}
				final Set<String> selectedSsids = ((PickWifiApWnd) act)
						.selectedSsids;
				if (selectedSsids.contains(ssid)) {
					items.set(i, "(V) " + ssid);
				}
			}

			final SsidListAdapter<String> ssidsAdapter = new SsidListAdapter<String>(getActivity(), items);
			// ssidFilter is replaced along with the adapter, so typing filters the list that is
			// now shown.
			ssidFilter = (SsidListAdapter.SsidItemFilter)ssidsAdapter.getFilter();
			setListAdapter(ssidsAdapter);
			setListShown(true, true);
		}

		@Override
		public void onListItemClick(ListView l, View v,
									int pos, long id) {
			String ssid = null;
			final Adapter ada = getListAdapter();
			if (null != ada) {
				ssid = (String) ada.getItem(pos);
			}
			if (null != ssid) {
				final PickWifiApWnd wnd = (PickWifiApWnd) getContext();
				// The prefix is stripped only when the rest is a selected SSID, so an unselected
				// network whose name starts with "(V) " keeps its full name. Example: selected
				// "Home" shows as "(V) Home", and a tap puts "Home" in the field.
				if (ssid.startsWith("(V) ") && wnd.selectedSsids.contains(ssid.substring(4))) {
					ssid = ssid.substring(4);
				}
				wnd.ssidEdit.setText(ssid);
			}
		}

		@Override
		public void onDestroyView() {
			// Unregisters a receiver that is still waiting for scan results, so it can't call
			// loadSsids after the view is gone.
			if (null != scanReceiver) {
				SafeComponentCalls.unregisterReceiver(getContext(), scanReceiver);
				scanReceiver = null;
			}
			super.onDestroyView();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			setEmptyText(getString(R.string.no_candidate));
			// The list stays hidden until loadSsids calls setListShown(true, true).
			setListShown(false, true);
			// With Wi-Fi off, the list is loaded at once instead of waiting for a scan.
			if (!WifiSwitchCondition.isWifiEnabled()) {
				loadSsids();
				return;
			}

			// Trigger Wi-Fi scan
			scanReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The receiver unregisters itself on the first broadcast, so loadSsids runs
					// once for each wait.
					if (null != scanReceiver) {
						SafeComponentCalls.unregisterReceiver(getContext(), scanReceiver);
						scanReceiver = null;
					}
					loadSsids();
				}
			};
			final IntentFilter intentFilter =
					new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			SafeComponentCalls.registerReceiver(getContext(), scanReceiver, intentFilter);
			// From here on, the list loads only when a SCAN_RESULTS_AVAILABLE_ACTION broadcast
			// arrives.
			WifiUtil.scheduleChecks(true);
		}

		/**
		 * Shows the items as single text rows. Filtering replaces items with a new list, while
		 * allItems keeps the unfiltered snapshot.
		 */
		public static final class SsidListAdapter<T> extends BaseAdapter implements Filterable {
			public final Object lock = new Object();
			public final LayoutInflater inflater;
			public final int layoutResId;
			public List<T> items;
			public SsidItemFilter filter;
			public List<T> allItems;

			public SsidListAdapter(FragmentActivity act, ArrayList<T> items) {
				this.inflater = LayoutInflater.from(act);
				this.layoutResId = android.R.layout.simple_list_item_1;
				this.items = items;
			}

			public int getCount() {
				synchronized (lock) {
					return items.size();
				}
			}

			public T getItem(int position) {
				synchronized (lock) {
					return items.get(position);
				}
			}

			public long getItemId(int position) {
				// Ids are positions, so they shift when filtering removes rows.
				return position;
			}

			public View getView(int position, View convertView,
								ViewGroup parent) {
				TextView view;

				// Reuses a recycled row when one is given.
				if (convertView == null) {
					view = (TextView) inflater.inflate(layoutResId, parent, false);
				} else {
					view = (TextView) convertView;
				}

				final T item = getItem(position);
				if (item instanceof CharSequence) {
					view.setText((CharSequence) item);
				} else {
					view.setText(item.toString());
				}

				return view;
			}

			public Filter getFilter() {
				// Created lazily; loadSsids calls this right after building the adapter.
				if (filter == null) {
					filter = new SsidItemFilter();
				}
				return filter;
			}

			public final class SsidItemFilter extends Filter {

				@Override
				public FilterResults performFiltering(CharSequence prefix) {
					FilterResults results = new FilterResults();

					// allItems is copied from items on the first pass and reused afterward, so
					// each query searches the full list rather than the previous result.
					if (allItems == null) {
						synchronized (lock) {
							allItems = new ArrayList<>(items);
						}
					}

					if (prefix == null || prefix.length() == 0) {
						ArrayList<T> list;
						synchronized (lock) {
							list = new ArrayList<>(allItems);
						}
						results.values = list;
						results.count = list.size();
					} else {
						// The query is matched against the displayed text, including the "(V) "
						// mark: "(v)" matches every selected SSID, and "ome" matches "(V) Home".
						String prefixString = prefix.toString().toLowerCase();

						ArrayList<T> values;
						synchronized (lock) {
							values = new ArrayList<>(allItems);
						}

						final int count = values.size();
						final ArrayList<T> newValues = new ArrayList<>();

						for (int i = 0; i < count; i++) {
							final T value = values.get(i);
							final String valueText = value.toString().toLowerCase();

							// Case-insensitive substring match
							if (valueText.contains(prefixString)) {
								newValues.add(value);
							}
						}

						results.values = newValues;
						results.count = newValues.size();
					}

					return results;
				}

				@Override
				public void publishResults(CharSequence constraint, FilterResults results) {
					synchronized (lock) {
						//noinspection unchecked
						items = (List<T>) results.values;
					}
					// An empty result invalidates the data set; a non-empty one reports a change.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			}
		}
	}

	@Override
	public void onStateChanged(boolean resumed) {
		if (resumed) {
			// Adds this window to the dispatcher's listener list on each resume; onDestroy removes
			// it.
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}

	@Override
	public void onClosed() {
		// Ignore
	}

	@Override
	public String getAdUnitId() {
		return "/PickWifiAp";
	}
}
