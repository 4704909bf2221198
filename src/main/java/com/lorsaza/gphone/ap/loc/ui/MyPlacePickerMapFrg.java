/*
 * Wraps the map fragment's own view in a FrameLayout that sees every touch on its way to the map,
 * so the picker window learns when a map gesture starts and ends. onCreateView gives the wrapper
 * to the fragment framework, while getView hands back the inner map frame. The wrapper keeps its
 * touch state in PlacePickerWnd.markerSelected and, when a gesture ends, reposts message 100 on
 * that window's handler 300 ms later.
 */
package com.lorsaza.gphone.ap.loc.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class MyPlacePickerMapFrg extends SupportMapFragment {
	public static final int DEFAULT_MODE = 0;
	public TouchInterceptLayout mapContainer;
	public FrameLayout mapFrame;

	@Override
	public View getView() {
		return mapFrame;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		mapFrame = (FrameLayout) super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
		mapContainer = new TouchInterceptLayout(getActivity());
		mapContainer.addView(mapFrame);
		return mapContainer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public interface TouchStateListener {
	}

	public static final class TouchInterceptLayout extends FrameLayout {

		public TouchStateListener touchListener;

		public TouchInterceptLayout(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// touchListener has to be a PlacePickerWnd, since it is cast to one; while it is null,
			// events pass through with no tracking.
			if (null != touchListener) {
				// track whether the map is being touched; a delayed message is posted when the touch ends
				final PlacePickerWnd wnd = (PlacePickerWnd) touchListener;
				final int action = event.getAction();
				final boolean touched = wnd.markerSelected;
				boolean nowTouched = true;
				// The flag turns on with DOWN or MOVE and off with UP, CANCEL or OUTSIDE; any
				// other action keeps it as it is, so only a real change reaches the update below.
				if (touched) {
					if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
							|| action == MotionEvent.ACTION_OUTSIDE) {
						nowTouched = false;
					} else {
						nowTouched = touched;
					}
				} else if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
					nowTouched = touched;
				}
				if (nowTouched != touched) {
					if (!nowTouched) {
						// Removing message 100 first leaves at most one pending message, fired 300
						// ms after the latest release.
						wnd.handler.removeMessages(100);
						wnd.handler.sendEmptyMessageDelayed(100, 300L);
					}
					wnd.markerSelected = nowTouched;
					wnd.updateCenterMarker();
				}
			}
			return super.dispatchTouchEvent(event);
		}
	}
}
