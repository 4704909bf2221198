/*
 * Edits an ordered list of Wi-Fi SSID strings and hands it back to the caller as this activity's
 * result. The list comes from the EXTRA_SSIDS intent extra, or from saved state under the same key
 * after recreation, and is a new empty list when neither holds one. SsidAdapter reads the
 * activity's mSsids directly, and the drop, swipe and touch helpers are handed this activity, so
 * all of them share that one list. The add button appends picks returned by PickWifiApWnd, and
 * finish always returns RESULT_OK with the current list.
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

import unnamed.NativeAdHolder;
import unnamed.ActivityDispatcher;
import unnamed.AppBaseWnd;
import unnamed.AdVisibilityController;
import unnamed.FloatViewManager;
import unnamed.InterstitialManager;
import unnamed.ViewFinder;
import unnamed.SwipeDismissTouchListener;
import unnamed.WifiApListTouchListener;
import unnamed.SwipeDismissScrollListener;

public final class EditWifiApListWnd extends AppBaseWnd implements InterstitialManager.Listener {

	public static final String EXTRA_SSIDS = EditWifiApListWnd.class.getName().concat(".ssids");

	public SsidAdapter mAdapter;
	public ArrayList<String> mSsids;
	public DragSortListView mListView;
	public SwipeDismissTouchListener mScrollHelper;
	public FloatViewManager mFloatManager;

	@Override
	public final void finish() {
		final Intent intent = new Intent();
		intent.putStringArrayListExtra(EXTRA_SSIDS, mSsids);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100: // returned from PickWifiApWnd
			if (resultCode == RESULT_OK) {
				final String ssid = data == null ? null : data.getStringExtra(PickWifiApWnd.EXTRA_SSID);
				// Null or empty names are ignored, and indexOf keeps duplicates out: picking the
				// same SSID twice adds it only once.
				if (!TextUtils.isEmpty(ssid) && mSsids.indexOf(ssid) < 0) {
					mSsids.add(ssid);
					mAdapter.notifyDataSetChanged();
					// Scrolls to the newly appended row, which is always the last.
					mListView.setSelection(mAdapter.getCount() - 1);
				}
			}
			break;
		// Only request codes other than 100 reach super.
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_wifi_ap_list_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		if (savedInstanceState == null) {
			final Intent intent = getIntent();
			// getStringArrayListExtra returns null when the extra is absent, which the null check
			// below covers.
			mSsids = intent.getStringArrayListExtra(EXTRA_SSIDS);
		} else {
			mSsids = savedInstanceState.getStringArrayList(EXTRA_SSIDS);
		}
		// From here on mSsids is non-null, which getCount and the add handler rely on.
		if (mSsids == null) {
			mSsids = new ArrayList<String>();
		}

		mListView = (DragSortListView) requireView(R.id.list);
		mListView.setFloatAlpha(0.8f);
		mListView.setDivider(null);
		mListView.setEmptyView(getView(R.id.empty));
		blBaseGgFrgWnd.AddFooterViewForFab(this, mListView);

		mAdapter = new SsidAdapter(this);
		mListView.setAdapter(mAdapter);
		mFloatManager = new FloatViewManager(this, mListView, mAdapter);
		mListView.setFloatViewManager(mFloatManager);
		mListView.setDropListener(new EditWifiApDragListener(this));
		mScrollHelper = new SwipeDismissTouchListener(mListView, new EditWifiApListActions(this));
		mListView.setOnScrollListener(new SwipeDismissScrollListener(mScrollHelper));
		mListView.setOnTouchListener(new WifiApListTouchListener(this));

		requireView(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ArrayList<String> ssids = mSsids;
				// The current SSIDs go to the picker as a String array under EXTRA_ASSIDS.
				final String[] existing = ssids == null ? null : ssids.toArray(new String[0]);
				final Intent intent = new Intent(EditWifiApListWnd.this, PickWifiApWnd.class);
				if (existing != null) {
					intent.putExtra(PickWifiApWnd.EXTRA_ASSIDS, existing);
				}
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	public final void onDestroy() {
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();
		if (GetResumeFragmentsCalledCount() == 1) {
			showAd("/Ad/EditWifiApList");
			ActivityDispatcher.postWithDelay(this);
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key as the intent extra, so onCreate reads either source the same
		// way.
		outState.putStringArrayList(EXTRA_SSIDS, mSsids);
	}

	@Override
	public final void onStateChanged(boolean bind) {
		if (bind) {
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}

	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public final String getAdUnitId() {
		return "/EditWifiApList";
	}

	@Override
	public final void onClosed() {
	}

	/**
	 * Non-static inner class, so every call reads the enclosing activity's current mSsids and
	 * shows its changes after notifyDataSetChanged.
	 */
	public final class SsidAdapter extends BaseAdapter {
		public final LayoutInflater inflater;

		public SsidAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row reports disabled, so the list treats rows as not clickable.
			return false;
		}

		@Override
		public int getCount() {
			return mSsids == null ? 0 : mSsids.size();
		}

		@Override
		public Object getItem(int position) {
			return position < 0 || position >= getCount() ? null : mSsids.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.simple_drag_list_item_1, parent, false);
			}
			final TextView text = (TextView) ViewFinder.findView(view, R.id.title);
			// Shows the SSID at this position; getItem returns null for positions outside the
			// list.
			text.setText((String) getItem(position));
			return view;
		}
	}
}
