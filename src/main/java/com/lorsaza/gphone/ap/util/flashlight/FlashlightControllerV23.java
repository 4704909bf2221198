/*
 * Controls the torch of the first back-facing camera that has a flash unit, and reports torch
 * events to weakly held listeners. The constructor picks the camera and registers a torch callback
 * on a main-thread handler. Both that callback and setFlashlight update the shared flags under the
 * instance lock, then notify listeners outside it, tagging each event 1 for on/off or 2 for
 * availability. If no camera qualifies or the lookup fails, cameraId stays null, no callback is
 * registered, and setFlashlight returns without acting.
 */
package com.lorsaza.gphone.ap.util.flashlight;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.BaseApp;

public final class FlashlightControllerV23 {
	public final String cameraId;
	public boolean flashlightOn;
	/**
	 * Holds torch availability as written by updateTorchOn, not whether the torch is lit.
	 */
	public boolean torchOn;
	public final CameraManager cameraManager;
	/**
	 * Held through weak references; notifyListeners prunes the ones that have been cleared.
	 */
	public final ArrayList<WeakReference<TorchListener>> listeners =
			new ArrayList<>(1);
	public Handler handler;

	// Tracks torch mode and availability changes of the selected camera.
	public final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
		@Override
		public void onTorchModeChanged(String cameraId, boolean enabled) {
			if (TextUtils.equals(cameraId, FlashlightControllerV23.this.cameraId)) {
				// A mode change implies the torch is usable, so availability is set true first.
				// The on/off event fires only when the state differs from the recorded one, so a
				// change already recorded by setFlashlight is not reported again here.
				updateTorchOn(true /* available */);
				boolean modeChanged;
				synchronized (FlashlightControllerV23.this) {
					modeChanged = flashlightOn != enabled;
					flashlightOn = enabled;
				}
				if (modeChanged) {
					notifyListeners(1, enabled /* newData */);
				}
			}
		}

		@Override
		public void onTorchModeUnavailable(String cameraId) {
			if (TextUtils.equals(cameraId, FlashlightControllerV23.this.cameraId)) {
				updateTorchOn(false /* available */);
			}
		}

		private void updateTorchOn(boolean available) {
			boolean availabilityChanged;
			synchronized (FlashlightControllerV23.this) {
				availabilityChanged = torchOn != available;
				torchOn = available;
			}
			if (availabilityChanged) {
				notifyListeners(2, available /* newData */);
			}
		}
	};

	@Keep
	public FlashlightControllerV23() {
		final Context appContext = (CoreApp) BaseApp.getInstance();
		cameraManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
		String cameraId = null;
		try {
			// first back-facing camera with a flash unit
			for (String id : cameraManager.getCameraIdList()) {
				CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
				Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
				// Both characteristics may be null, so each is checked before unboxing.
				if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
					cameraId = id;
					break;
				}
			}
		} catch (Throwable e) {
			// Any failure during the scan leaves the controller with no camera and returns before
			// a callback is registered.
			BaseApp.reportException("failed to get camera ID", e);
			this.cameraId = null;
			return;
		}
		this.cameraId = cameraId;

		if (null == this.cameraId) return;

		synchronized (this) {
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
		}
		// Torch callbacks are delivered on the main looper through this handler.
		cameraManager.registerTorchCallback(this.torchCallback, handler);
	}

	@Keep
	public void setFlashlight(boolean enabled) {
		boolean pendingError = false;
		synchronized (this) {
			if (cameraId == null) return;
			
			// The flag is set before setTorchMode so the callback that follows sees no change. If
			// the call throws, the flag falls back to off.
			if (flashlightOn != enabled) {
				flashlightOn = enabled;
				try {
					cameraManager.setTorchMode(cameraId, enabled);
				} catch (CameraAccessException e) {
					BaseApp.reportException("failed to set torch mode", e);
					pendingError = true;
					flashlightOn = false;
				}
			}
		}
		// Listeners are called after the instance lock is released. When setTorchMode failed, they
		// receive two on/off events, and the recorded state is off for both.
		notifyListeners(1, flashlightOn /* newData */);
		if (pendingError) {
			notifyListeners(1, false /* newData */);
		}
	}

	/**
	 * The type selects the listener method: 0 for reset, 1 for an on/off change, 2 for an
	 * availability change. The boolean argument is not passed on to listeners.
	 */
	public final void notifyListeners(int type, boolean isLastAvailable) {
		synchronized (listeners) {
			final int N = listeners.size();
			boolean cleanup = false;
			for (int i = 0; i < N; i++) {
				TorchListener l = listeners.get(i).get();
				if (l != null) {
					if (type == 0) {
						l.onFlashlightReset();
					} else if (type == 1) {
						l.onFlashlightStateChanged();
					} else if (type == 2) {
						l.onTorchAvailabilityChanged();
					}
				} else {
					cleanup = true;
				}
			}
			if (cleanup) {
				final ArrayList<WeakReference<TorchListener>> arr = listeners;
				// Cleared references are removed from back to front so each removal does not shift
				// entries that have not yet been checked.
				for (int i = arr.size() - 1; i >= 0; i--) {
					if (arr.get(i).get() == null) {
						arr.remove(i);
					}
				}
			}
		}
	}

	public interface TorchListener {
		void onFlashlightReset();

		void onFlashlightStateChanged();

		void onTorchAvailabilityChanged();
	}
}
