/*
 * Fragment that edits a location condition's place list and its inside/outside choice, hosted by
 * ConfigConditionWnd. onCreateView binds the radio controls, then onActivityCreated copies the
 * condition's places into a working list and wires the drag-sort list, adapter and listeners. The
 * add button starts PlaceManagerWnd with request 100 (0x64), and a row tap starts PlacePickerWnd
 * with request 0x65. onActivityResult merges each returned place into the working list and sets
 * modified, which saveConfig checks before writing the list back. PlaceListAdapter renders the
 * working list, and DeletePlaceDialogFragment removes entries through removePlace.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.IntentCompat;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.ap.loc.ui.PlaceManagerWnd;
import com.lorsaza.gphone.ap.loc.ui.PlacePickerWnd;
import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Edits a copy of the condition's place list; changes reach the condition only through
 * saveConfig, and only while modified is set.
 */
public final class LocationCondFragment extends BaseCondFrg
		implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	public static final int ZERO = 0;
	public DragSortListView listView;
	public LocationCondition condition;
	public ArrayList<Place> places;
	public PlaceListAdapter adapter;
	/**
	 * Set by the edits in this class; saveConfig clears it once it has copied the list to the
	 * condition.
	 */
	public boolean modified;
	public FloatViewManager floatViewManager;
	public SwipeDismissTouchListener scrollListener;
	public RadioGroup insideOutsideGroup;
	public RadioButton insideRadio;
	public RadioButton outsideRadio;

	/**
	 * Opens the picker for the tapped place, sending its index as a string so the 0x65 result can
	 * find the entry to replace; tapping the third row sends "2".
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int location, long id) {
		if ((location >= ZERO) && (location < places.size())) {
			PlacePickerWnd.start(this, places.get(location), Integer.toString(location), false, 0x65);
		}
	}

	/**
	 * Request 0x64 adds or replaces a place from the manager; request 0x65 edits or deletes the
	 * entry at the index sent by onItemClick.
	 */
	@Override
	public final void onActivityResult(int reqCode, int resCode, Intent intent) {
		if (reqCode == 0x64) {
			if (resCode == Activity.RESULT_OK) {
				Place place;
				if (intent == null) {
					place = null;
				} else {
					place = IntentCompat.getParcelableExtra(intent, PlaceManagerWnd.EXTRA_PLACE, Place.class);
				}
				if (place == null) {
					return;
				}
				// Matches by equals first, then by equal name, so a place coming back from the
				// manager replaces its existing entry instead of being added twice.
				int idx = places.indexOf(place);
				if (idx < ZERO) {
					String name = place.name;
					if (name != null) {
						int count = places.size();
						for (int i = ZERO; i < count; ++i) {
							if (name.equals(places.get(i).name)) {
								idx = i;
								break;
							}
						}
					}
				}
				if (idx < ZERO) {
					final int location;
					location = places.size();
					if ((location >= ZERO) && (location <= places.size())) {
						modified = true;
						places.add(location, place);
					}
					adapter.notifyDataSetChanged();
					// scroll to the new item at the end of the list.
					listView.setSelection(adapter.getCount() - 1);
				} else {
					// A match is replaced at the same position; with idx 1 in a list of three, the
					// new place stays second.
					int count = places.size();
					if ((idx >= ZERO) && (idx < count)) {
						modified = true;
						places.remove(idx);
						places.add(idx, place);
					}
					adapter.notifyDataSetChanged();
				}
			}
		} else if (reqCode == 0x65) {
			if (resCode == Activity.RESULT_OK) {
				Place gotPlace = PlacePickerWnd.getPlaceExtra(intent);
				if (gotPlace == null) {
					return;
				}
				// A missing or unparsable index stays -1, and the range check below rejects it, as
				// it does an index left stale by a shorter list.
				int index = -1;
				String indexStr = intent.getStringExtra(PlacePickerWnd.EXTRA_ADDRESS);
				if (indexStr != null) {
					try {
						index = Integer.parseInt(indexStr);
					} catch (NumberFormatException e) {
					}
				}
				if ((index < ZERO) || (index >= places.size())) {
					return;
				}
				if (intent.getBooleanExtra(PlacePickerWnd.EXTRA_DELETED, false)) {
					removePlace(index);
				} else {
					// check duplicated 
					int count = places.size();
					// Another entry equal to the edited place blocks the edit and names both
					// places; the entry at index itself is skipped so an unchanged place can be
					// saved.
					for (int i = ZERO; i < count; ++i) {
						if (i == index) {
							continue;
						}
						Place place = places.get(i);
						if (gotPlace.equals(place)) {
							DialogHostFragment.show(this, null, getString(R.string.duplicated_place, gotPlace.name, places.get(i).name));
							return;
						}
					}
					int location = index;
					count = places.size();
					if ((location >= ZERO) && (location < count)) {
						modified = true;
						places.remove(location);
						places.add(location, gotPlace);
					}
				}
				// Both the delete and replace paths refresh here; the duplicate path returned
				// earlier without changing anything.
				adapter.notifyDataSetChanged();
				return;
			}
		} else {
			super.onActivityResult(reqCode, resCode, intent);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the radio controls are looked up here; the list is wired in onActivityCreated, once
		// the condition can be read from the activity.
		View view = inflater.inflate(R.layout.config_location_cond_frg, container, false);
		insideOutsideGroup = (RadioGroup) ViewFinder.findView(view, R.id.inside_outside_group);
		insideRadio = (RadioButton) ViewFinder.findView(view, R.id.inside);
		outsideRadio = (RadioButton) ViewFinder.findView(view, R.id.outside);
		return view;
	}

	@Override
	public final void saveConfig() {
		// The inside flag is written on every save, but the place list only when modified, and
		// then as a fresh copy so that later edits stay off the condition.
		condition.inside = (insideOutsideGroup.getCheckedRadioButtonId() == insideRadio.getId());
		if (modified) {
			modified = false;
			ArrayList<Place> list = places;
			if (list != null) {
				// An empty list is stored as null, which onActivityCreated reads back as an empty list.
				if (list.size() != 0) {
					condition.places = new ArrayList<>(list);
				} else {
					condition.places = null;
				}
			}
		}
	}

	@Override // OnItemLongClickListener
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Shows a popup menu for the pressed row, anchored to its title, with the add item hidden;
		// returning true marks the long press as consumed.
		boolean ret = false;
		if ((position >= ZERO) && (position < places.size())) {
			Place place = places.get(position);
			View anchor = ViewFinder.findView(view, R.id.title);
			PopupMenu menu = new PopupMenu(getActivity(), anchor);
			menu.inflate(R.menu.place_list_item);
			menu.getMenu().findItem(R.id.menu_add).setVisible(false);
			menu.setOnMenuItemClickListener(new PlaceMenuListener(this, place, position));
			// If the menu cannot be shown, the exception is dropped and the press still counts as
			// handled.
			try {
				menu.show();
			} catch(Exception e) {
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Flags the list as modified only when idx is in range; callers call notifyDataSetChanged
	 * themselves.
	 */
	public final void removePlace(int idx) {
		final int location = idx;
		final int count = places.size();
		if ((location >= ZERO) && (location < count)) {
			modified = true;
			places.remove(location);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentActivity actv = getActivity();
		// The host activity must be a ConfigConditionWnd whose condition is a LocationCondition,
		// otherwise these casts throw.
		condition = (LocationCondition) ((ConfigConditionWnd) actv).condition;
		LocationCondition cond = condition;
		places = cond.places;
		// Copied so that edits stay off the condition until saveConfig.
		if (places == null) {
			places = new ArrayList<>();
		} else {
			places = new ArrayList<>(places);
		}

		if (cond.inside) {
			insideRadio.setChecked(true);
		} else {
			outsideRadio.setChecked(true);
		}

		DragSortListView listView = (DragSortListView) ViewFinder.findView(getView(), R.id.list);
		this.listView = listView;
		// Rows being dragged are drawn at 80% opacity.
		listView.setFloatAlpha(0.80f);
		listView.setDivider(null);
		listView.setEmptyView(ViewFinder.findView(getView(), R.id.empty));
		blBaseGgFrgWnd.AddFooterViewForFab(actv, listView);

		PlaceListAdapter adapter = new PlaceListAdapter(actv);
		this.adapter = adapter;
		listView.setAdapter(adapter);

		FloatViewManager floatViewManager = new FloatViewManager(actv, this.listView, this.adapter);
		this.floatViewManager = floatViewManager;
		listView.setFloatViewManager(floatViewManager);

		PlaceMoveListener moveListener = new PlaceMoveListener(this);
		this.listView.setDropListener(moveListener);

		// The swipe listener is kept in scrollListener and also wrapped to receive the list's
		// scroll events.
		SwipeDismissTouchListener scrollListener = new SwipeDismissTouchListener(this.listView, new AdapterSelectionListener(this));
		this.scrollListener = scrollListener;
		this.listView.setOnScrollListener(new SwipeDismissScrollListener(scrollListener));
		this.listView.setOnTouchListener(new LocationCondTouchListener(this));

		this.listView.setOnItemClickListener(this);
		this.listView.setOnItemLongClickListener(this);
		ViewFinder.findView(getView(), R.id.add).setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					Fragment fragment = LocationCondFragment.this;
					FragmentActivity actv = fragment.getActivity();
					// Without place support, the Play services error dialog is shown when one
					// exists; with neither location permission granted, an error dialog is shown;
					// otherwise PlaceManagerWnd opens for request 100.
					if (!PlaceManager.isSupported(actv)) {
						// let the user resolve the Google Play services problem
						int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(actv);
						if (errorCode != 0) {
							Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(actv, errorCode, -1, null);
							if (dialog != null) {
								dialog.show();
							}
						}
					} else if (PermissionUtils.countGranted(actv, "android.permission.ACCESS_COARSE_LOCATION",
							"android.permission.ACCESS_FINE_LOCATION") == 0) {
						DialogHostFragment.show(actv, actv.getString(R.string.bl_error),
								actv.getString(R.string.dlg_no_permissions_desc));
					} else {
						fragment.startActivityForResult(new Intent(actv, PlaceManagerWnd.class), 100, null);
					}
				}
			});
	}

	/**
	 * Confirmation dialog that removes the place given under ARG_PLACE from its target
	 * LocationCondFragment.
	 */
	public static final class DeletePlaceDialogFragment extends BaseDialogFragment3 {
		public static final String ARG_PLACE = DeletePlaceDialogFragment.class.getName() + ".place";
		public static final String TAG = DeletePlaceDialogFragment.class.getName();
		public Place place;

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			Context context = getContext();
			place = BundleCompat.getParcelable(getArguments(), ARG_PLACE, Place.class);
			// Returns no dialog when the place argument is missing.
			if (place == null) {
				return null;
			}
			AlertDialog.Builder dlgBld = new AlertDialog.Builder(context);
			dlgBld.setTitle(R.string.dlg_del_place_title);
			dlgBld.setMessage(context.getString(R.string.dlg_del_place_desc, place.name));
			dlgBld.setPositiveButton(R.string.bl_menu_delete, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						LocationCondFragment location = (LocationCondFragment) findTargetFragment(true);
						Place place = DeletePlaceDialogFragment.this.place;
						// Finds the place by equals when the user confirms, not by a stored
						// position, so reordering still deletes the right entry; if the place is
						// gone, nothing changes.
						int idx = location.places.indexOf(place);
						if (idx >= ZERO) {
							location.removePlace(idx);
							location.adapter.notifyDataSetChanged();
						}
					}
				});
			dlgBld.setNegativeButton(android.R.string.cancel, null);
			return dlgBld.create();
		}
	}

	/**
	 * Reads the fragment's places field directly, so notifyDataSetChanged must follow every edit
	 * of that list.
	 */
	public final class PlaceListAdapter extends BaseAdapter {
		public final LayoutInflater inflater;

		public PlaceListAdapter(FragmentActivity actv) {
			inflater = LayoutInflater.from(actv);
		}

		@Override
		public final int getCount() {
			// Covers calls made before onActivityCreated has set places.
			if (places == null) {
				return ZERO;
			} else {
				return places.size();
			}
		}

		@Override
		public final Object getItem(int position) {
			Place ret = null;
			if ((position >= ZERO) && (position < getCount())) {
				ret = places.get(position);
			}
			return ret;
		}

		@Override
		public final long getItemId(int position) {
			// The row id is the position, so ids change when rows move.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
			// Reuses a recycled row when the list offers one.
			if (convertView == null) {
				itemView = inflater.inflate(R.layout.place_list_item, parent, false);
			} else {
				itemView = convertView;
			}

			Place place = (Place) getItem(position);
			// getItem returns null outside the range; in that case a recycled row keeps its old
			// text.
			if (place != null) {
				TextView txt = (TextView) ViewFinder.findView(itemView, R.id.title);
				txt.setText(place.name);
				txt = (TextView) ViewFinder.findView(itemView, R.id.addr);
				String str = place.toDisplayString(getActivity(), true, true);
				txt.setText(str);
			}

			return itemView;
		}
	}
}
