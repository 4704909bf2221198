/*
 * When an AlertDialog-backed fragment starts, this records which of the three inherited buttons
 * were enabled, disables those buttons and posts reEnableTask on ToggleState.DISABLED.
 * reEnableButtons cancels that post and turns back on only the recorded buttons. onDestroy removes
 * any pending post before the fragment goes away.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

// 显示时禁用对话框按钮, 3 秒后恢复原先可用的按钮
abstract public class DialogButtonLocker extends BaseDialogFragment3 {
	/**
	 * Each flag holds a button's state from before onStart disabled it. A button that was already
	 * disabled stays disabled.
	 */
	public boolean mainButtonWasEnabled, leftButtonWasEnabled, rightButtonWasEnabled;
	/**
	 * This is true from a lock until reEnableButtons. It lets a repeated onStart restore the
	 * buttons first, so it never records its own disabled state as the original.
	 */
	private boolean buttonsLocked;
	public final ScheduledTask reEnableTask = new ScheduledTask() {
		@Override
		public void run() {
			reEnableButtons();
		}
	};

	public DialogButtonLocker() {}

	@Override
	public final void onDestroy() {
		ToggleState.DISABLED.removeCallbacks(reEnableTask);
		super.onDestroy();
	}

	public final void reEnableButtons() {
		ToggleState.DISABLED.removeCallbacks(reEnableTask);
		buttonsLocked = false;
		if (mainButton != null && mainButtonWasEnabled) {
			mainButton.setEnabled(true);
		}
		if (leftButton != null && leftButtonWasEnabled) {
			leftButton.setEnabled(true);
		}
		if (rightButton != null && rightButtonWasEnabled) {
			rightButton.setEnabled(true);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();

		if (dialog instanceof AlertDialog) {
			if (buttonsLocked) {
				reEnableButtons();
			}
			if (mainButton != null) {
				mainButtonWasEnabled = mainButton.isEnabled();
				if (mainButtonWasEnabled) {
					mainButton.setEnabled(false);
				}
			}
			if (leftButton != null) {
				leftButtonWasEnabled = leftButton.isEnabled();
				if (leftButtonWasEnabled) {
					leftButton.setEnabled(false);
				}
			}
			if (rightButton != null) {
				rightButtonWasEnabled = rightButton.isEnabled();
				if (rightButtonWasEnabled) {
					rightButton.setEnabled(false);
				}
			}

			// 3000 ms is the lock time. The post is made before the flag is set, so
			// reEnableButtons can clear it.
			ToggleState.DISABLED.postDelayed(reEnableTask, 3000);
			buttonsLocked = true;
		}
	}
}
