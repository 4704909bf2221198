/*
 * Runs a map screen where the user picks, edits or previews a place: the map camera's centre sets
 * the place's coordinates, and a seek bar sets its radius. Camera, click, seek-bar and dialog
 * callbacks all update the shared `place` field. They post delayed messages to `MapHandler`, which
 * re-syncs the place with the camera, repositions the centre marker and starts a
 * `ReverseGeocodeTask` fragment that fills in the address. `onMapReady` must run before camera
 * moves or circle drawing take effect. `finish` always returns RESULT_OK with the current place,
 * the deleted flag and the launch address.
 */
package com.lorsaza.gphone.ap.loc.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.IntentCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.aprofile.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;

import unnamed.ActivityDispatcher;
import unnamed.BaseActivity2;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.BaseAsyncTask;
import unnamed.BaseDialogFragment3;
import unnamed.ClickDispatcher;
import unnamed.DialogHelper;
import unnamed.DialogHostFragment;
import unnamed.DisplayUtils;
import unnamed.EventBusHolder;
import unnamed.FragmentHelper;
import unnamed.InterstitialManager;
import unnamed.LocationUtil;
import unnamed.NativeAdHolder;
import unnamed.PermissionUtils;
import unnamed.PlaceManager;
import unnamed.PlacePickerIntentCallback;
import unnamed.PlayLocationClient;
import unnamed.PrefsEditorUtil;
import unnamed.RefreshEvent;
import unnamed.StringUtils;
import unnamed.SystemBars;
import unnamed.ViewHelper;
import unnamed.WindowUtils;

/**
 * Select a location. It can be used to create a new place, edit an existing place, preview a
 * location.<br/>
 */
public final class PlacePickerWnd extends AppBaseWnd implements GoogleMap.OnCameraChangeListener
		, GoogleMap.OnMapClickListener, OnMapReadyCallback, MyPlacePickerMapFrg.TouchStateListener,
		SeekBar.OnSeekBarChangeListener, PlaceEditDialog.PlaceEditedListener,
		InterstitialManager.Listener {

	/**
	 * Each key is the class name with a short suffix. The same keys are used for launch extras,
	 * result extras and saved instance state.
	 */
	public static final String EXTRA_PLACE = StringUtils.appendSuffix(PlacePickerWnd.class.getName(), ".p");
	public static final String EXTRA_DELETED = StringUtils.appendSuffix(PlacePickerWnd.class.getName(), ".pd");
	public static final String EXTRA_ADDRESS = StringUtils.appendSuffix(PlacePickerWnd.class.getName(), ".cd");
	public static final String EXTRA_READ_ONLY = StringUtils.appendSuffix(PlacePickerWnd.class.getName(), ".lo");

	/**
	 * Asks for confirmation before deletion. Only its activity acts on the answer: the activity
	 * marks the place deleted and finishes, so the result carries `EXTRA_DELETED`.
	 */
	public static final class DeletePlaceDialog extends BaseDialogFragment3 {

		public static final String TAG = DeletePlaceDialog.class.getName();
		public static final String EXTRA_PLACE_KEY = DeletePlaceDialog.class.getName().concat(".place");

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Context ctx = getActivity();
			final Bundle args = getArguments();
			// The place comes from the arguments set in `onOptionsItemSelected`, where it is never
			// absent.
			Place pl = BundleCompat.getParcelable(args, EXTRA_PLACE_KEY, Place.class);

			final AlertDialog.Builder b = new AlertDialog.Builder(ctx);
			b.setTitle(R.string.dlg_del_place_title);
			b.setMessage(ctx.getString(R.string.dlg_del_place_desc, pl.name));
			b.setPositiveButton(R.string.bl_menu_delete, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Setting `deleted` before `finish` is what makes `finish` add the deleted
					// extra to the result.
					final PlacePickerWnd wnd = (PlacePickerWnd) getActivity();
					wnd.deleted = true;
					wnd.finish();
				}
			});
			b.setNegativeButton(android.R.string.cancel, null);

			return b.create();
		}

	}

	/**
	 * Lets the user choose one of four map types, stored as the int "map_type" in default
	 * preferences, which `onMapReady` also reads.
	 */
	public static final class MapTypeDialog
			extends BaseDialogFragment3 implements DialogInterface.OnClickListener {

		/**
		 * These are parallel arrays: index i of the labels matches index i of the values, and that
		 * index is the `which` passed to `onClick`.
		 */
		public String[] mapTypeLabels;
		public int[] mapTypeValues;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The bounds check guards against a stale or negative `which`. The dialog is still
			// dismissed at the end either way.
			if (this.mapTypeValues != null && which >= 0 && which < this.mapTypeValues.length) {
				final PlacePickerWnd wnd = (PlacePickerWnd) getActivity();
				if (wnd != null) {
					final int val = this.mapTypeValues[which];
					final SharedPreferences sp =
							PreferenceManager.getDefaultSharedPreferences(wnd);
					final SharedPreferences.Editor editor = sp.edit();
					editor.putInt("map_type", val);
					PrefsEditorUtil.applyEdits(editor);
					// The preference is saved even if the map has not loaded, so `onMapReady`
					// applies it later.
					if (wnd.googleMap != null) {
						wnd.googleMap.setMapType(val);
					}
				}
			}

			dismissSafely();
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Context ctx = getActivity();

			this.mapTypeLabels = new String[] {
					ctx.getString(R.string.map_road),
					ctx.getString(R.string.map_satellite),
					ctx.getString(R.string.map_hybrid),
					ctx.getString(R.string.map_terrain)
			};
			this.mapTypeValues = new int[] {
					GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE,
					GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN
			};

			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			final int curVal = sp.getInt("map_type", GoogleMap.MAP_TYPE_NORMAL);
			// Linear search for the stored value. For example, a stored `MAP_TYPE_HYBRID` gives
			// index 2, and an unknown value runs off the end.
			int selectedIdx = 0;
			while (selectedIdx < this.mapTypeValues.length
					&& this.mapTypeValues[selectedIdx] != curVal) {
				selectedIdx++;
			}
			if (selectedIdx == this.mapTypeValues.length) {
				// Stored type not found.
				selectedIdx = 0;
			}

			final AlertDialog.Builder b = new AlertDialog.Builder(ctx);
			b.setTitle(R.string.menu_map_type);
			b.setSingleChoiceItems(this.mapTypeLabels, selectedIdx, this);
			return b.create();
		}
	}

	/**
	 * A headless fragment that turns the place's coordinates into an address. Setup and the result
	 * run on the main thread, and the lookup runs in the background. It removes itself when done,
	 * so `MapHandler` can add a fresh one for the next lookup.
	 */
	public static final class ReverseGeocodeTask extends BaseAsyncTask {
		public android.location.Geocoder geocoder;
		private double latitude;
		private double longitude;

		/**
		 * Runs off the main thread, so it uses only the values copied in `onTaskStart`, never the
		 * activity's live fields. It returns null when the activity is gone or no geocoder exists.
		 */
		@Nullable
		@Override
		public Object runTask(@NonNull Object[] args) {
			final FragmentActivity act = getActivity();
			final PlacePickerWnd wnd = act instanceof PlacePickerWnd ? (PlacePickerWnd) act : null;
			if (wnd != null && this.geocoder != null) {
				// Uses the place coordinates taken on the main thread when the lookup started.
				return Place.reverseGeocodeAddress(this.geocoder, this.latitude, this.longitude);
			} else {
				return null;
			}
		}

		/**
		 * Runs on `AsyncTask`'s thread pool, so lookups do not queue behind other tasks on the
		 * serial executor.
		 */
		@Override
		public void setupTask() {
			task.worker.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}

		/**
		 * Main-thread preparation: it creates the activity's geocoder on first use, snapshots the
		 * coordinates, and shows the waiting text until a result arrives.
		 */
		@Override
		public void onTaskStart() {
			final FragmentActivity act = getActivity();
			final PlacePickerWnd wnd = act instanceof PlacePickerWnd ? (PlacePickerWnd) act : null;
			if (wnd != null) {
				if (wnd.geocoder == null) {
					wnd.geocoder = new android.location.Geocoder(wnd);
					// No geocoder service.
					if (!android.location.Geocoder.isPresent() && Looper.myLooper() != null
							&& Looper.myLooper() == Looper.getMainLooper()) {
						DialogHostFragment.show(wnd
								, wnd.getString(R.string.dlg_no_geocoder_title)
								, wnd.getString(R.string.dlg_no_geocoder_desc));
					}
				}

				this.latitude = wnd.place.latitude;
				this.longitude = wnd.place.longitude;
				this.geocoder = wnd.geocoder;
				wnd.addrText.setText(wnd.getString(R.string.bl_waiting));
			}
		}

		/**
		 * Stores the address in the place and on screen, even when it is null, then detaches this
		 * fragment.
		 */
		@Override
		public void onTaskResult(@Nullable Object result) {
			final String addr = (String) result;
			final FragmentActivity act = getActivity();
			final PlacePickerWnd wnd = act instanceof PlacePickerWnd ? (PlacePickerWnd) act : null;
			if (wnd != null) {
				wnd.place.setAddress(addr);
				wnd.addrText.setText(addr);
			}
			// The fragment removes itself. `MapHandler` uses its presence under the tag to decide
			// whether a lookup is still running.
			getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	/**
	 * Dispatches the delayed work posted by the activity. Because it holds the activity weakly,
	 * messages that arrive after the activity is gone are dropped.
	 */
	public static final class MapHandler extends BaseActivity2.WeakActivityHandler {

		public MapHandler(@NonNull FragmentActivity act) {
			super(act);
		}

		@Override
		public void onTaskMessage(@NonNull Message msg) {
			PlacePickerWnd act = (PlacePickerWnd) getActivity();
			if (act == null) {
				return;
			}

			switch (msg.what) {
			// Resyncs the place to wherever the camera settled 1 s after a camera change. It only
			// calls `updatePlace` when the target really differs, which avoids needless geocoding.
			case MAP_STATE: {
				if (act.googleMap != null) {
					try {
						final CameraPosition pos = act.googleMap.getCameraPosition();
						if (pos != null && pos.target != null
								&& !Place.isSameLocation(pos.target.latitude, pos.target.longitude
									, act.place.latitude, act.place.longitude)) {
							act.updatePlace(pos.target);
						}
					} catch (Exception e) {
					}
				}
				break; }
			// Without a geocoder service no lookup is attempted, and the address text stays as set
			// by `showGeocoding`.
			case REVERSE_GEOCODE: {
				if (!android.location.Geocoder.isPresent()) {
					break;
				}

				if (android.location.Geocoder.isPresent() && !act.IsWndInvalid()) {
					final FragmentManager fm = act.getSupportFragmentManager();
					final String tag = "com.lorsaza.gphone.ap.loc.ui.PlacePickerWnd$ifx";
					// Adds a new lookup only when none is attached under this tag. Otherwise, or
					// when the window is invalid, control falls through to `showGeocoding`, which
					// re-posts this message 2 s later, so a move made during a lookup is geocoded
					// once that lookup finishes.
					Fragment tmp = fm.findFragmentByTag(tag);
					if (tmp == null) {
						final ReverseGeocodeTask frg = new ReverseGeocodeTask();
						final FragmentTransaction trans = fm.beginTransaction();
						trans.add(frg, tag);
						AppHelpers.commitAllowingStateLossSafely(act, trans);
						break;
					}
				}

				act.showGeocoding();
				break; }
			case MOVE_CENTER_MARKER:
				act.updateCenterMarker();
				break;
			}
		}
	}

	/**
	 * Message codes for `MapHandler`. The values only need to differ from each other.
	 */
	private static final int MAP_STATE = 100;
	private static final int REVERSE_GEOCODE = 101;
	private static final int MOVE_CENTER_MARKER = 102;

	public GoogleMap googleMap;
	public View mapContainer;
	public TextView coordText;
	public Place place;
	public boolean placeValid;
	/**
	 * The top map padding and the marker offset both use this, so the padded map centre and the
	 * marker tip line up.
	 */
	public int actionBarHeight = 0;
	/**
	 * This is the navigation bar height when the bar is drawn transparent over the map, and
	 * otherwise zero.
	 */
	public int bottomInset = 0;
	public String address;
	public MapHandler handler;
	public Circle radiusCircle;

	public boolean deleted;
	/** read-only/preview mode */
	public boolean readOnly;
	public android.location.Geocoder geocoder;
	public TextView addrText;
	public PlayLocationClient locationHelper;
	/**
	 * Once the map is ready, `applyPendingLocation` uses this location, but only if the place had
	 * no valid coordinates.
	 */
	public Location pendingLocation;
	public SeekBar radiusBar;

	public ImageView centerMarker;
	public Drawable markerUpDrawable;
	/**
	 * These half widths and heights are cached so `updateCenterMarker` can place the drawable's
	 * bottom centre on the map centre.
	 */
	public float markerUpHalfWidth;
	public float markerUpHeight;
	public Drawable markerDrawable;
	public float markerHalfWidth;
	public float markerHeight;
	/**
	 * Set by a map click so that the next camera change fits the circle and the raised marker
	 * drawable is shown. It is cleared after each camera change.
	 */
	public boolean markerSelected;
	/**
	 * Set when the code itself moves the camera, so the resulting camera change does not overwrite
	 * the place's coordinates.
	 */
	public boolean cameraMoving;
	/**
	 * When set, the first camera change fits the radius circle into view.
	 */
	public boolean fitOnLoad;

	/** Pick a location .*/
	public static void start(@NonNull Fragment fragment, Place pl, String addr
			, boolean readOnly, int reqCode) {
		final FragmentActivity act = fragment.getActivity();
		// The check shows its own error dialog, so a failed check simply returns without
		// launching.
		if (!checkLocationPermission(act)) {
			return;
		}

		final Intent intent = new Intent(act, PlacePickerWnd.class);
		intent.putExtra(EXTRA_PLACE, pl);
		if (addr != null) {
			intent.putExtra(EXTRA_ADDRESS, addr);
		}
		intent.putExtra(EXTRA_READ_ONLY, readOnly);
		fragment.startActivityForResult(intent, reqCode, null);
	}

	/**
	 * Returns null both for a null intent and for an intent without the place extra.
	 */
	@Nullable
	public static Place getPlaceExtra(@Nullable Intent intent) {
		return intent == null ? null : IntentCompat.getParcelableExtra(intent , EXTRA_PLACE
				, Place.class);
	}

	/**
	 * Returns false when location support is missing, after offering the Play Services error
	 * dialog if the status is not SUCCESS. It also returns false when neither coarse nor fine
	 * location is granted. Either permission alone is enough.
	 */
	public static boolean checkLocationPermission(@NonNull Activity act) {
		if (!PlaceManager.isSupported(act)) {
			final int errorCode = LocationUtil.getPlayServicesStatus(act);
			if (errorCode != ConnectionResult.SUCCESS) {
				final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
				final Dialog errorDialog = api.getErrorDialog(act, errorCode, -1, null);
				if (errorDialog != null) {
					errorDialog.show();
				}
			}
			return false;
		} else if (PermissionUtils.countGranted(act,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
			DialogHostFragment.showIfActivity(act
					, act.getString(R.string.bl_error)
					, act.getString(R.string.dlg_no_permissions_desc));
			return false;
		}
		return true;
	}

	@NonNull
	@Override
	public NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	/**
	 * The result is always RESULT_OK. When `onCreate` finishes early for lack of permission,
	 * `place` is not yet read, so the place extra is null.
	 */
	@Override
	public void finish() {
		final Intent intent = new Intent();
		intent.putExtra(EXTRA_PLACE, this.place);
		if (this.deleted) {
			intent.putExtra(EXTRA_DELETED, this.deleted);
		}
		if (this.address != null) {
			intent.putExtra(EXTRA_ADDRESS, this.address);
		}
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onActivityResultFragments(int req, int res
			, @Nullable Intent data) {
		// Request code 100 only broadcasts a refresh event and skips the base handling.
		if (req == 100) {
			EventBusHolder.Holder.INSTANCE.post(new RefreshEvent());
		} else {
			super.onActivityResultFragments(req, res, data);
		}
	}

	/**
	 * Every camera movement passes through here: it updates the place, possibly fits the circle,
	 * and schedules the marker reposition and the camera resync.
	 */
	@Override
	public void onCameraChange(CameraPosition pos) {
		if (pos == null || pos.target == null) {
			return;
		}

		// The first change after a code-driven move (`cameraMoving` true) only clears the flag.
		// Later changes come from the user and move the place.
		if (!this.cameraMoving) {
			this.placeValid = true;
			updatePlace(pos.target);
		} else {
			this.cameraMoving = false;
		}

		if (this.fitOnLoad) {
			this.fitOnLoad = false;
			this.fitCircleInMap();
		} else if (this.markerSelected) {
			fitCircleInMap();
		}

		this.markerSelected = false;
		// Debounced: only the last change within 1 s repositions the marker.
		this.handler.removeMessages(PlacePickerWnd.MOVE_CENTER_MARKER);
		this.handler.sendEmptyMessageDelayed(PlacePickerWnd.MOVE_CENTER_MARKER, 1000);

		// This is not debounced, so each change queues its own resync. Extra ones find the place
		// already matching and do nothing.
		this.handler.sendEmptyMessageDelayed(PlacePickerWnd.MAP_STATE, 1000);
	}

	@Override
	public void onClosed() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, null);

		setContentView(R.layout.place_picker_wnd);
		final boolean transparentNavBar = this.ShowTransparentNavigationBar(this.getView(R.id.top_toolbar_container)
				, this.getView(R.id.radius_container));
		this.SetSupportActionBar(R.id.toolbar_top);

		// Without any location permission the screen closes before any view or map is set up.
		if (PermissionUtils.countGranted(this
				, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
			finish();
			return;
		}

		this.mapContainer = this.getView(R.id.map_container);
		this.centerMarker = (ImageView) getView(R.id.center_marker);
		this.addrText = (TextView) this.getView(R.id.addr);
		this.coordText = (TextView) this.getView(R.id.coord);
		this.getView(R.id.addr_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditPlaceDialog();
			}
		});

		// `readOnly` and the address always come from the intent. Only `deleted` and `place`
		// survive through saved state, and saved state wins over the intent.
		this.address = this.getIntent().getStringExtra(EXTRA_ADDRESS);
		this.readOnly = this.getIntent().getBooleanExtra(EXTRA_READ_ONLY, false);
		this.deleted = false;
		if (savedInstanceState != null) {
			this.deleted = savedInstanceState.getBoolean(EXTRA_DELETED, false);
			this.place = BundleCompat.getParcelable(savedInstanceState, EXTRA_PLACE
					, Place.class);
		} else {
			this.place = IntentCompat.getParcelableExtra(this.getIntent(), EXTRA_PLACE
					, Place.class);
		}
		// A missing place gets a fresh `Place`, and `placeValid` false lets a known location
		// replace its coordinates later.
		if (this.place == null) {
			this.place = new Place(this);
			this.placeValid = false;
		} else {
			this.placeValid = true;
		}

		this.radiusBar = (SeekBar) this.getView(R.id.radius);
		if (this.readOnly) {
			this.radiusBar.setEnabled(false);
		} else {
			// Max 499 gives radii from 100 m to 5090 m (499 × 10 + 100).
			this.radiusBar.setMax(499);
			this.updateRadiusBar();
			this.radiusBar.setOnSeekBarChangeListener(this);
		}

		final ActionBar bar = this.getSupportActionBar();
		if (bar != null) {
			bar.setTitle(this.readOnly ? this.getString(R.string.cond_location) : this.place.name);
		}

		final Fragment mapFrag = getSupportFragmentManager().findFragmentById(R.id.map);
		ViewHelper.whenLaidOut(mapFrag.getView(), new ClickDispatcher(this, 0));
		this.handler = new MapHandler(this);
		// 80 dp leaves room for the top toolbar over the map.
		this.actionBarHeight = DisplayUtils.dpToPxInt(80);
		this.bottomInset = transparentNavBar
				? SystemBars.getNavigationBarHeight(this) : 0;

		this.markerDrawable = ResourcesCompat.getDrawable(this.getResources()
				, R.drawable.place_edit_marker, null);
		if (this.markerDrawable != null) {
			this.markerHalfWidth = this.markerDrawable.getIntrinsicWidth() / 2f;
			this.markerHeight = this.markerDrawable.getIntrinsicHeight();
		}
		this.markerUpDrawable = ResourcesCompat.getDrawable(this.getResources(),
				R.drawable.place_edit_marker_up, null);
		if (this.markerUpDrawable != null) {
			this.markerUpHalfWidth = this.markerUpDrawable.getIntrinsicWidth() / 2f;
			// The raised drawable's height is reduced by 8.43 dp, so `updateCenterMarker` places
			// it 8.43 dp lower than its full height would.
			this.markerUpHeight = this.markerUpDrawable.getIntrinsicHeight()
					- DisplayUtils.dpToPx(8.43f);
		}

		this.locationHelper = new PlayLocationClient(this, new PlacePickerIntentCallback(this));

		// `getMapAsync` leads to `onMapReady`. The touch listener feeds `onStateChanged`.
		final MyPlacePickerMapFrg mapFrg = (MyPlacePickerMapFrg) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		if (mapFrg != null) {
			mapFrg.getMapAsync(this);
			mapFrg.mapContainer.touchListener = this;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.place_picker_wnd, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Removes the listener that `onStateChanged` added.
	 */
	@Override
	public void onDestroy() {
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		final int id = mi.getItemId();
		if (id == R.id.menu_edit) {
			this.showEditPlaceDialog();
			return true;
		} else if (id == R.id.menu_delete) {
			final FragmentManager fm = getSupportFragmentManager();
			Fragment tmp = fm.findFragmentByTag(DeletePlaceDialog.TAG);
			// The tag lookup stops a second confirmation dialog from stacking on rotation or
			// double taps.
			if (tmp == null && !WindowUtils.IsWndInvalid(this)) {
				final DeletePlaceDialog dlg = new DeletePlaceDialog();
				final Bundle args = new Bundle();
				args.putParcelable(DeletePlaceDialog.EXTRA_PLACE_KEY, this.place);
				dlg.setArguments(args);
				DialogHelper.DialogShower.show(this, dlg, fm, DeletePlaceDialog.TAG);
			}
			return true;
		} else if (id == R.id.menu_map_type) {
			final FragmentManager fm = this.getSupportFragmentManager();
			final String tag = "com.lorsaza.gphone.ap.loc.ui.PlacePickerWnd$grw";
			final Fragment tmp = fm.findFragmentByTag(tag);
			if (tmp == null && !WindowUtils.IsWndInvalid(this)) {
				DialogHelper.DialogShower.show(this, new MapTypeDialog(), fm, tag);
			}
			return true;
		}

		return super.onOptionsItemSelected(mi);
	}

	/**
	 * Preview mode hides edit and delete. The menu items may be absent, hence the null checks.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (this.readOnly) {
			MenuItem mi = menu.findItem(R.id.menu_edit);
			if (mi != null) {
				mi.setVisible(false);
			}
			mi = menu.findItem(R.id.menu_delete);
			if (mi != null) {
				mi.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags change the radius. The `setProgress` call in `updateRadiusBar` would
		// otherwise feed back here.
		if (fromUser) {
			// 10 m per step, starting at 100 m.
			this.place.setAccuracy(progress * 10 + 100);
			this.updateRadiusCircle();
		}
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// The ad and dispatcher post happen only on the first resume of this activity instance.
		if (this.GetResumeFragmentsCalledCount() == 1) {
			showAd("/Ad/Location/PlacePicker");
			ActivityDispatcher.postWithDelay(this);
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_DELETED, this.deleted);
		outState.putParcelable(EXTRA_PLACE, this.place);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-sends `onConnected` to the location client's callbacks each time the screen starts.
		if (this.locationHelper != null && this.locationHelper.getCallbacks() != null) {
			this.locationHelper.getCallbacks().onConnected();
		}

		// The map container may only now have its size, so the marker is placed again 1 s later.
		this.handler.removeMessages(MOVE_CENTER_MARKER);
		this.handler.sendEmptyMessageDelayed(MOVE_CENTER_MARKER, 1000);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The camera is refitted only when the drag ends, not on every step.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		this.fitCircleInMap();
	}

	/**
	 * A tap moves the camera to the tapped point. The place itself changes later, in
	 * `onCameraChange`.
	 */
	@Override
	public void onMapClick(LatLng point) {
		this.markerSelected = true;
		// Dropping a pending resync stops an older camera target from being applied while the
		// animation runs.
		this.handler.removeMessages(MAP_STATE);

		if (this.googleMap != null) {
			try {
				this.googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets up the map, then positions the marker, sets the place and moves the camera, in that
	 * order.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;

		// `clear` removes any shapes. `radiusCircle` is still null here, because circles are only
		// created once the map exists.
		this.googleMap.clear();
		this.googleMap.setOnCameraChangeListener(this);
		this.googleMap.setOnMapClickListener(this);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		this.googleMap.setMapType(pref.getInt("map_type", GoogleMap.MAP_TYPE_NORMAL));
		// The padding matches the marker offset, so the camera target sits under the marker tip.
		this.googleMap.setPadding(0, this.actionBarHeight, 0, this.bottomInset);

		if (FragmentHelper.isDarkTheme(this)) {
			this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_dark_style));
		}

		this.updateCenterMarker();
		// A pending device location wins only for a new place. Otherwise `updatePlace` with the
		// place's own coordinates shows the stored address or starts geocoding.
		if (this.pendingLocation != null && !this.placeValid) {
			this.applyPendingLocation();
		} else {
			this.updatePlace(this.place.toLatLng());
		}
		this.moveCameraToPlace();
	}

	/**
	 * Replaces the place with the edited copy and refreshes the title, circle, camera and seek bar
	 * from it.
	 */
	@Override
	public void onPlaceEdited(Place place) {
		this.place = place;
		final ActionBar bar = this.getSupportActionBar();
		if (bar != null) {
			bar.setTitle(this.readOnly ? this.getString(R.string.cond_location) : this.place.name);
		}
		this.updateRadiusCircle();
		this.fitCircleInMap();
		this.updateRadiusBar();
	}

	@Override
	public String getAdUnitId() {
		return "/Location/PlacePicker";
	}

	/**
	 * Called by the map fragment's touch listener. Only the start of tracking registers this
	 * activity. `onDestroy` unregisters it.
	 */
	@Override
	public void onStateChanged(boolean startTracking) {
		if (startTracking) {
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}

	/**
	 * Does nothing until both a pending location and the map exist. The location is used at most
	 * once.
	 */
	public void applyPendingLocation() {
		if (this.pendingLocation != null && this.googleMap != null) {
			this.placeValid = true;
			this.updatePlace(new LatLng(this.pendingLocation.getLatitude()
					, this.pendingLocation.getLongitude()));
			this.pendingLocation = null;
		}
	}

	/**
	 * Builds bounds from four points one radius away at bearings 0, 90, 180 and 270 around the
	 * place, then moves the camera to show them with a margin.
	 */
	public void fitCircleInMap() {
		// bearings in clockwise order starting at due north
		final LatLng base = this.place.toLatLng();
		double distance = this.place.accuracy;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(AppHelpers.destinationPoint(base, distance, 0));
		builder.include(AppHelpers.destinationPoint(base, distance, 90));
		builder.include(AppHelpers.destinationPoint(base, distance, 180));
		builder.include(AppHelpers.destinationPoint(base, distance, 270));
		final LatLngBounds bounds = builder.build();

		final int padding = DisplayUtils.dpToPxInt(64); // offset from edges of the map in pixels

		// Any exception here is ignored and leaves the camera unchanged, for example when
		// `googleMap` is still null or the map has no size yet.
		try {
			final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
			this.googleMap.moveCamera(cu);
		} catch (Exception e) {
		}
	}

	/**
	 * When `fitOnLoad` is set and the map and place are valid, the circle is fitted directly.
	 * Otherwise the camera centres on the place, and `cameraMoving` makes `onCameraChange` skip
	 * the update that move causes.
	 */
	public void moveCameraToPlace() {
		if (this.fitOnLoad && this.googleMap != null && this.placeValid) {
			this.cameraMoving = false;
			fitCircleInMap();
		} else {
			this.cameraMoving = true;
			if (this.googleMap != null) {
				this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(this.place.toLatLng()));
			}
		}
	}

	/**
	 * The tag lookup keeps a single edit dialog open. Edits come back through `onPlaceEdited`.
	 */
	public void showEditPlaceDialog() {
		if (this.place != null) {
			final FragmentManager fm = this.getSupportFragmentManager();
			final String tag = "com.lorsaza.gphone.ap.loc.ui.hvd";
			final Fragment tmp = fm.findFragmentByTag(tag);
			if (tmp == null) {
				final PlaceEditDialog dlg = new PlaceEditDialog();
				final Bundle args = new Bundle();
				args.putParcelable("place", this.place);
				dlg.setArguments(args);
				DialogHelper.DialogShower.show(this, dlg, fm, tag);
			}
		}
	}

	/**
	 * Debounced: repeated moves within 2 s lead to one `REVERSE_GEOCODE` message.
	 */
	public void showGeocoding() {
		final String addr = this.getString(R.string.bl_wait);
		this.addrText.setText(addr);

		this.handler.removeMessages(REVERSE_GEOCODE);
		this.handler.sendEmptyMessageDelayed(REVERSE_GEOCODE, 2000);
	}

	/**
	 * Places the marker so its bottom centre sits on the centre of the padded map area.
	 */
	public void updateCenterMarker() {
		if (this.centerMarker == null) {
			return;
		}

		final Drawable d;
		final float halfWidth;
		final float height;
		if (this.markerSelected) {
			d = this.markerUpDrawable;
			halfWidth = this.markerUpHalfWidth;
			height = this.markerUpHeight;
		} else {
			d = this.markerDrawable;
			halfWidth = this.markerHalfWidth;
			height = this.markerHeight;
		}
		this.centerMarker.setImageDrawable(d);

		final int width = this.mapContainer.getWidth();
		final int totalContentHeight = this.mapContainer.getHeight() - this.actionBarHeight
				- this.bottomInset;
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
				this.centerMarker.getLayoutParams();
		// For example, a width of 1080 and a half width of 30 gives a left margin of 510. A
		// content height of 1680 (1920 − 240 toolbar), a marker height of 90 and a 240 toolbar
		// give a top margin of 840 − 90 + 240 = 990.
		layoutParams.leftMargin = (int) (width / 2f - halfWidth + 0.5f);
		layoutParams.topMargin = (int) (totalContentHeight / 2f - height + 0.5f)
				+ this.actionBarHeight;
		this.centerMarker.requestLayout();
	}

	/**
	 * This is the inverse of `onProgressChanged`, rounded to the nearest step and clamped. For
	 * example, 505 m gives progress 41, and 50 m gives −4, clamped to 0.
	 */
	public void updateRadiusBar() {
		int progress = (int) ((this.place.accuracy - 100)
				/ 10.0f + 0.5f);
		progress = Math.max(0, Math.min(499, progress));
		this.radiusBar.setProgress(progress);
	}

	/**
	 * Copies the target into the place only when it really differs. An unmoved place with a known
	 * address keeps that address. Any other case clears the address and schedules a new lookup.
	 */
	public void updatePlace(@NonNull LatLng target) {
		final boolean moved = !Place.isSameLocation(this.place.latitude, this.place.longitude
				, target.latitude, target.longitude);
		if (moved) {
			this.place.latitude = target.latitude;
			this.place.longitude = target.longitude;
		}
		if (!moved && !TextUtils.isEmpty(this.place.address)) {
			this.addrText.setText(this.place.address);
		} else {
			this.place.setAddress(null);
			this.showGeocoding();
		}

		// The circle and coordinate text are refreshed even when nothing moved.
		this.updateRadiusCircle();
	}

	/**
	 * The coordinate text is always refreshed. The circle is drawn only when editing, created on
	 * the first call after the map is ready, and moved or resized after that.
	 */
	public void updateRadiusCircle() {
		this.coordText.setText(this.place.toDisplayString(this, false, true));
		if (!this.readOnly) {
			if (this.radiusCircle == null) {
				if (this.googleMap != null) {
					final CircleOptions copt = new CircleOptions();
					copt.center(this.place.toLatLng());
					copt.radius(this.place.accuracy);
					copt.strokeWidth(DisplayUtils.dpToPx(3));
					// The fill is red at alpha 128 and the stroke is red at alpha 48.
					final int alpha = 128, alpha0 = 48;
					final int color = Color.RED;
					copt.fillColor(ColorUtils.setAlphaComponent(color, alpha));
					copt.strokeColor(ColorUtils.setAlphaComponent(color, alpha0));
					this.radiusCircle = this.googleMap.addCircle(copt);
				}
			} else {
				this.radiusCircle.setCenter(this.place.toLatLng());
				this.radiusCircle.setRadius(this.place.accuracy);
			}
		}
	}

}
