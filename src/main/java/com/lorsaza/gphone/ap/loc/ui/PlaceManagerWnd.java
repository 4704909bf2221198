/*
 * Activity that lists saved places from the shared PlaceManager and lets the user add, edit,
 * delete or pick one. placeIds holds the store's keys sorted by PlaceComparator and is the only
 * data the list adapter reads, so each store change is followed by save, reloadPlaceIds and
 * notifyDataSetChanged. Adding and editing go through PlacePickerWnd with request codes 100 and
 * 101, and onActivityResult merges their results into the store. Picking a place, through a row's
 * radio button or the popup menu, finishes the activity with that place in EXTRA_PLACE.
 */
package com.lorsaza.gphone.ap.loc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.collection.LongObjectMap;
import androidx.core.os.BundleCompat;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.BaseDialogFragment3;
import unnamed.FloatViewManager;
import unnamed.InterstitialManager;
import unnamed.LongCollector;
import unnamed.NativeAdHolder;
import unnamed.PlaceComparator;
import unnamed.PlaceManager;
import unnamed.PlaceManagerTouchListener;
import unnamed.StringUtils;
import unnamed.UiUtils;
import unnamed.ViewFinder;

public class PlaceManagerWnd extends AppBaseWnd implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, InterstitialManager.Listener {
	public static final String EXTRA_PLACE = StringUtils.concat(PlaceManagerWnd.class.getName(), ".place");
	/**
	 * Key under which pendingPick survives recreation of the activity.
	 */
	public static final String SAVED_PICK_FLAG_KEY = StringUtils.concat(PlaceManagerWnd.class.getName(), ".asf");
	public ArrayList<Long> placeIds;
	public PlaceManager placeStore;
	public PlaceListAdapter listAdapter;
	public DragSortListView listView;
	/**
	 * Set when the activity opens with no places, so the first place created is returned at once.
	 */
	public boolean pendingPick;
	public FloatViewManager dragController;

	public static class PlaceDeleteDialog extends BaseDialogFragment3 {
		public static final String ARG_PLACE = PlaceDeleteDialog.class.getName().concat(".place");
		public static final String ARG_PLACE_ID = PlaceDeleteDialog.class.getName().concat(".pid");
		public static final String TAG = PlaceDeleteDialog.class.getName();
		public long placeId;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Context context = getActivity();
			final Place place = BundleCompat.getParcelable(requireArguments(), PlaceDeleteDialog.ARG_PLACE, Place.class);
			if (null == place) {
				return null;
			}
			// An id of 0 is treated as missing, and no dialog is built.
			placeId = requireArguments().getLong(PlaceDeleteDialog.ARG_PLACE_ID, 0L);
			if (0L == placeId) {
				return null;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.dlg_del_place_title);
			final String msg = context.getString(R.string.dlg_del_place_desc, place.name);
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.bl_menu_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PlaceManagerWnd wnd = (PlaceManagerWnd) getActivity();
					// Only a successful removal is saved and redrawn; an id no longer in the store
					// leaves everything as it was.
					if (wnd.placeStore.remove(placeId)) {
						wnd.placeStore.save();
						reloadPlaceIds(wnd.placeStore, wnd.placeIds);
						wnd.listAdapter.notifyDataSetChanged();
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			return builder.create();
		}
	}

	// fills the list with the stored place ids in sorted order
	private static void reloadPlaceIds(PlaceManager store, ArrayList<Long> ids) {
		// The same list instance is refilled, so the adapter, which reads placeIds directly, sees
		// the new order without being replaced.
		ids.clear();
		final LongObjectMap<Place> map = store.places;
		if (map.getSize() > 0) {
			map.forEachKey(new LongCollector(ids));
			Collections.sort(ids, new PlaceComparator(store));
		}
	}

	@Override
	public NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result of createPlace: the new place is stored under nextId, which is then advanced so
		// the next addition gets a fresh id.
		if (requestCode == 100) {

			if (resultCode == Activity.RESULT_OK) {

				final Place place = PlacePickerWnd.getPlaceExtra(data);
				if (null == place) {
					return;
				}

				// A new place reported as deleted by the picker is dropped without touching the
				// store.
				final boolean deleted = data.getBooleanExtra(PlacePickerWnd.EXTRA_DELETED, false);
				if (deleted) {
					return;
				}

				placeStore.places.set(placeStore.nextId, place);
				placeStore.nextId += 1L;
				placeStore.save();
				reloadPlaceIds(placeStore, placeIds);
				listAdapter.notifyDataSetChanged();

				// When the activity opened with an empty list, the new place becomes its result
				// and the activity finishes.
				if (pendingPick) {
					returnPlace(place);
				}
			}
		} else if (requestCode == 101) {

			if (resultCode == Activity.RESULT_OK) {
				final Place place = PlacePickerWnd.getPlaceExtra(data);
				if (null == place) {
					return;
				}

				// EXTRA_ADDRESS carries the place id as a decimal string, as written by
				// onItemClick and PlaceMenuListener; when it is missing or unparsable, pid stays 0
				// and the result is applied only if a place exists under that id.
				final String addressIdStr = data.getStringExtra(PlacePickerWnd.EXTRA_ADDRESS);
				long pid = 0L;
				if (null != addressIdStr) {
					try {
						pid = Long.parseLong(addressIdStr);
					} catch (NumberFormatException ignored) {
					}
				}
				final Place originalPlace = placeStore.places.get(pid);
				if (null == originalPlace) {
					return;
				}
				// The picker reports deletion through EXTRA_DELETED; otherwise the returned place
				// replaces the stored one under the same id.
				final boolean deleted = data.getBooleanExtra(PlacePickerWnd.EXTRA_DELETED, false);
				if (deleted) {
					if (!placeStore.remove(pid)) {
						return;
					}
				} else {
					if (null == placeStore.places.get(pid)) {
						return;
					}
					placeStore.places.set(pid, place);
				}

				placeStore.save();
				reloadPlaceIds(placeStore, placeIds);
				listAdapter.notifyDataSetChanged();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.place_manager_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		placeStore = PlaceManager.Holder.instance;
		final ArrayList<Long> ids = new ArrayList<>();
		reloadPlaceIds(placeStore, ids);
		placeIds = ids;

		listView = getView(R.id.list);
		listView.setFloatAlpha(0.8F);
		listView.setDivider(null);
		listView.setEmptyView(getView(R.id.empty));
		blBaseGgFrgWnd.AddFooterViewForFab(PlaceManagerWnd.this, listView);
		listAdapter = new PlaceListAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		dragController = new FloatViewManager(this, listView, listAdapter);
		listView.setOnTouchListener(new PlaceManagerTouchListener(this));

		getView(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createPlace();
			}
		});

		// After recreation only the saved flag is restored; on a fresh start with no places the
		// picker opens at once.
		if (null != savedInstanceState) { // for config changes / app in background
			pendingPick = savedInstanceState.getBoolean(SAVED_PICK_FLAG_KEY, false);
		} else if (listAdapter.getCount() == 0) {
			pendingPick = true;
			createPlace();
		}
	}

	/**
	 * Does nothing if PlacePickerWnd.checkLocationPermission refuses. A null EXTRA_PLACE marks the request as a
	 * new place.
	 */
	private void createPlace() {
		if (PlacePickerWnd.checkLocationPermission(this)) {
			final Intent intent = new Intent(this, PlacePickerWnd.class);
			intent.putExtra(PlacePickerWnd.EXTRA_PLACE, (Parcelable) null);
			intent.putExtra(PlacePickerWnd.EXTRA_READ_ONLY, false);
			startActivityForResult(intent, 100);
		}
	}

	/**
	 * Opens the picker on an existing place; addressId is the place's id as a string and comes
	 * back in the result to tell onActivityResult which entry to replace or remove.
	 */
	public void editPlace(Place place, String addressId) {
		if (PlacePickerWnd.checkLocationPermission(this)) {
			final Intent intent = new Intent(this, PlacePickerWnd.class);
			intent.putExtra(PlacePickerWnd.EXTRA_PLACE, place);
			if (null != addressId) {
				intent.putExtra(PlacePickerWnd.EXTRA_ADDRESS, addressId);
			}
			intent.putExtra(PlacePickerWnd.EXTRA_READ_ONLY, false);
			startActivityForResult(intent, 101);
		}
	}

	@Override
	public void onDestroy() {
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside placeIds are ignored.
		if (position < 0 || position >= placeIds.size()) {
			return;
		}
		final long pid = placeIds.get(position);
		final Place place = placeStore.places.get(pid);
		if (null == place) {
			return;
		}
		final String addressId = Long.toString(pid);
		editPlace(place, addressId);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= placeIds.size()) {
			return false;
		}
		final long pid = placeIds.get(position);
		final Place place = placeStore.places.get(pid);
		if (null == place) {
			// A stale id still consumes the long press, just without a menu.
			return true;
		}
		View titleView = ViewFinder.findView(view, R.id.title);
		PopupMenu menu = new PopupMenu(this, titleView);
		menu.inflate(R.menu.place_list_item);
		menu.setOnMenuItemClickListener(new PlaceMenuListener(this, place, pid));
		// Exceptions from showing the popup are swallowed, and the long press still counts as
		// handled.
		try {
			menu.show();
		} catch (Exception ignored) {
		}
		return true;
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// Runs only on the first resume of this instance, so the ad and the delayed dispatcher
		// post happen once.
		if (GetResumeFragmentsCalledCount() == 1) {
			showAd("/Ad/Location/PlaceManager");
			ActivityDispatcher.postWithDelay(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVED_PICK_FLAG_KEY, pendingPick);
	}

	public void returnPlace(Place place) {
		final Intent intent = new Intent();
		intent.putExtra(EXTRA_PLACE, place);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onStateChanged(boolean ready) {
		if (ready) {
			// This registration is undone in onDestroy.
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}

	@Override
	public String getAdUnitId() {
		return "/Location/PlaceManager";
	}

	@Override
	public void onClosed() {
	}

	public final class PlaceListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
		public final LayoutInflater inflater;

		public PlaceListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (null == placeIds) {
				return 0;
			}
			return placeIds.size();
		}

		@Override
		public Object getItem(int position) {
			if (position < 0 || position >= getCount()) {
				return null;
			}
			return placeIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so an item's id changes whenever the sorted order
			// does.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Hiding the drag handle and setting up the radio button happen only for freshly
			// inflated rows; recycled rows already have them.
			if (null == view) {
				view = inflater.inflate(R.layout.place_list_item, parent, false);
				// hide drag handler
				View v = ViewFinder.findView(view, R.id.drag_handler);
				v.setVisibility(View.GONE);
				// show selection widget
				v = ViewFinder.findView(view, R.id.selection);
				v.setVisibility(View.VISIBLE);
				UiUtils.scheduleHighlight(v, true, true, true);
			}
			final long pid = placeIds.get(position);
			final Place place = placeStore.places.get(pid);
			// A row whose id has vanished from the store keeps whatever content its recycled view
			// already showed.
			if (null == place) { // invalid
				return view;
			}
			final TextView nameTv = ViewFinder.findView(view, R.id.title);
			nameTv.setText(place.name);
			final TextView descTv = ViewFinder.findView(view, R.id.addr);
			final String addr = place.toDisplayString(PlaceManagerWnd.this, true, true);
			descTv.setText(addr);
			final RadioButton selection = ViewFinder.findView(view, R.id.selection);
			// The tag gives onCheckedChanged the row's place without a position lookup.
			selection.setTag(place);
			selection.setOnCheckedChangeListener(this);
			return view;
		}

		@Override
		public void onCheckedChanged(CompoundButton btn, boolean checked) {

			if (btn.getId() != R.id.selection) {
				return;
			}

			// Only checking the radio button returns a place; unchecking is ignored.
			if (!checked) {
				return;
			}

			final Place place = (Place) btn.getTag();
			if (null == place) {
				return;
			}
			returnPlace(place);
		}
	}
}
