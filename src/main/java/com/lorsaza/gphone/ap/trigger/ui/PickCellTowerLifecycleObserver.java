package com.lorsaza.gphone.ap.trigger.ui;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import unnamed.SerialTaskRunner;

/**
 * Ties the cell tower host to lifecycle events: one callback loads, one saves, and one flags a
 * pending run.
 */
public final class PickCellTowerLifecycleObserver implements DefaultLifecycleObserver {
	public final PickCellTowerWnd.CellTowerList.CellTowerAdapter owner;

	public PickCellTowerLifecycleObserver(PickCellTowerWnd.CellTowerList.CellTowerAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void ء(LifecycleOwner owner) {
	}

	@Override
	public void ڪ(LifecycleOwner owner) {
		this.owner.host.load();
	}

	@Override
	public void 欑() {
		// This only sets a flag; this callback never starts the runner.
		SerialTaskRunner runner = owner.host.holder.executor;
		// only mark a pending run while the runner is not stopped
		if (!runner.stopped) {
			runner.pending = true;
		}
	}

	@Override
	public void ァ(LifecycleOwner owner) {
	}

	@Override
	public void 灕(LifecycleOwner owner) {
	}

	@Override
	public void 蘠(LifecycleOwner owner) {
		// Saves through the host, pairing with the load above.
		this.owner.host.save();
	}
}
