/*
 * Edits a brightness action that can be adaptive or manual, through a dialog with a checkbox and a
 * single-pin level bar. On click it copies the action's mode and both levels into fields, so the
 * bar can switch between the two levels while the dialog is open. The action is written only when
 * OK is pressed; Cancel leaves it unchanged. The bar always works in percent: the adaptive level
 * is converted with adaptiveToPercent for display and back with percentToAdaptive on toggle and on
 * save.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.content.DialogInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorsaza.gphone.ap.field.BaseField;
import com.lorsaza.gphone.aprofile.R;
import com.appyvet.rangebar.RangeBar;

import java.util.Locale;

import unnamed.AddonHelper;
import unnamed.BaseWnd;
import unnamed.BrightnessAction;
import unnamed.BrightnessUtil;
import unnamed.ViewFinder;

public final class AdaptiveBrightnessActionField extends BaseClickActionField implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Working copies for the open dialog. adaptiveLevel stays in the action's adaptive units,
	 * while manualLevel uses the bar's percent.
	 */
	private boolean adaptive;
	private float adaptiveLevel;
	private float manualLevel;
	private RangeBar levelBar;
	private TextView levelText;
	public AdaptiveBrightnessActionField(final Context CONTEXT, final View ROOT) {
		super(CONTEXT, ROOT);
	}
	@Override
	public final void onFieldClick(final BaseField FIELD) {
		if (!super.isTargetWndReady()) {
			return;
		}
		if (!checkPermission()) {
			return;
		}
		final BrightnessAction A = (BrightnessAction) action;
		adaptive = A.auto;
		adaptiveLevel = A.adaptiveLevel;
		manualLevel = A.level;
		final View V = LayoutInflater.from(context).inflate(R.layout.config_adaptive_brightness_action_dlg, null, false);
		final CheckBox C = (CheckBox) ViewFinder.findView(V, R.id.adaptive);
		C.setChecked(adaptive);
		C.setOnCheckedChangeListener(this);
		final TextView T = (TextView) ViewFinder.findView(V, R.id.not_support_reason);
		// A non-null reason is shown under the checkbox. When the context is a FragmentActivity,
		// tapping the reason opens AddonHelper's install dialog for the package named in the call.
		final String REASON = BrightnessAction.getUnsupportedReason(context);
		if (REASON != null) {
			T.setText(REASON);
			T.setVisibility(View.VISIBLE);
			if (context instanceof FragmentActivity) {
				T.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(final View V) {
						if (context instanceof FragmentActivity) {
							AddonHelper.InstallDlg.newInstance("com.lorsaza.gphone.aprofile.addon.SysSettings").show((BaseWnd) context);
						}
					}
				});
			}
		} else {
			T.setVisibility(View.GONE);
		}
		levelText = (TextView) ViewFinder.findView(V, R.id.level_text);
		levelBar = (RangeBar) ViewFinder.findView(V, R.id.level_bar);
		// Turning off range mode leaves one pin, so the getRightIndex call in currentLevel reads
		// the chosen tick.
		levelBar.setRangeBarEnabled(false);
		levelBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			@Override
			public final void onRangeChangeListener(final RangeBar BAR, final int LEFT_POS, final int RIGHT_POS) {
				updateLevelText();
			}
		});
		// The pin is placed before the text is set, because the text is read back from the pin
		// position.
		updateSeekPin();
		updateLevelText();
		new AlertDialog.Builder(context)
				.setTitle(getTitle())
				.setView(V)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface DLG, final int WHICH) {
						if ((profileRef == null) || (action == null)) {
							return;
						}
						if (!isTargetWndReady()) {
							return;
						}
						final BrightnessAction A = (BrightnessAction) action;
						A.auto = adaptive;
						if (adaptive) {
							// In adaptive mode the bar's percent is converted back to the adaptive
							// scale before it is stored; manual mode stores the percent directly.
							// Only the level of the chosen mode is written.
							A.setAdaptiveLevel(BrightnessUtil.percentToAdaptive(currentLevel()));
						} else {
							A.setLevel(currentLevel());
						}
						profileRef.modified = true;
						setSummary(action.getSummary());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
	@Override
	public final void onCheckedChanged(final CompoundButton BUTTON, final boolean IS_CHECKED) {
		// On a real toggle, the pin value is first saved into the mode being left, and then the
		// other mode's saved level is shown. Example: in manual at 40%, checking the box sets
		// manualLevel to 40 and moves the pin to adaptiveToPercent(adaptiveLevel); unchecking it
		// returns the pin to 40.
		if (adaptive != IS_CHECKED) {
			if (adaptive) {
				adaptiveLevel = BrightnessUtil.percentToAdaptive(currentLevel());
			} else {
				manualLevel = currentLevel();
			}
			adaptive = IS_CHECKED;
			updateSeekPin();
			updateLevelText();
		}
	}
	private
	void updateLevelText() {
		// Adding 0.5 before truncating rounds to the nearest whole percent, so 39.6 shows as 40%.
		levelText.setText(String.format(Locale.getDefault(), "%d%%", (int) (currentLevel() + 0.5f)));
	}
	private
	void updateSeekPin() {
		if (adaptive) {
			levelBar.setSeekPinByValue(BrightnessUtil.adaptiveToPercent(adaptiveLevel));
		} else {
			levelBar.setSeekPinByValue(manualLevel);
		}
	}
	private
	float currentLevel() {
		// The level is tickStart plus the pin's tick index times tickInterval, computed in double.
		// With start 0 and interval 1, index 40 gives 40.0.
		return (float) ((double) levelBar.getTickStart() + (double) levelBar.getRightIndex() * (double) levelBar.getTickInterval());
	}
}
