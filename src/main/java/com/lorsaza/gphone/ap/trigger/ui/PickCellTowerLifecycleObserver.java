/*
 * Ties a cell tower adapter's host to lifecycle events. onResume calls host.save, onDestroy calls
 * host.load, and onPause flags the host's serial task runner as pending unless it is stopped.
 * Start, stop and create do nothing.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import unnamed.SerialTaskRunner;

public final class PickCellTowerLifecycleObserver implements DefaultLifecycleObserver {
	public final PickCellTowerWnd.CellTowerList.CellTowerAdapter owner;

	public PickCellTowerLifecycleObserver(PickCellTowerWnd.CellTowerList.CellTowerAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onStart(LifecycleOwner owner) {
	}

	@Override
	public void onDestroy(LifecycleOwner owner) {
		// The parameter named owner hides the field, so this.owner is needed to reach the adapter.
		this.owner.host.load();
	}

	@Override
	public void onPause(LifecycleOwner owner) {
		SerialTaskRunner runner = this.owner.host.holder.executor;
		// only mark a pending run while the runner is not stopped
		if (!runner.stopped) {
			runner.pending = true;
		}
	}

	@Override
	public void onStop(LifecycleOwner owner) {
	}

	@Override
	public void onCreate(LifecycleOwner owner) {
	}

	@Override
	public void onResume(LifecycleOwner owner) {
		this.owner.host.save();
	}
}
