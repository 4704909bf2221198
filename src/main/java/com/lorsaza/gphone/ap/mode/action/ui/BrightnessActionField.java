/*
 * Edits a brightness action through a dialog with auto and manual radio buttons and a single-pin
 * level bar. The bar starts at the action's stored level and is enabled only while manual is
 * checked. OK writes the auto flag and the bar's level back to the action; Cancel changes nothing.
 * When the device does not support auto brightness, the auto radio is disabled and gets no
 * listener.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsaza.gphone.ap.field.BaseField;
import com.lorsaza.gphone.aprofile.R;
import com.appyvet.rangebar.RangeBar;

import unnamed.BrightnessAction;
import unnamed.BrightnessUtil;
import unnamed.LocaleUtil;
import unnamed.ViewFinder;

public final class BrightnessActionField extends BaseClickActionField implements CompoundButton.OnCheckedChangeListener {
	private RangeBar levelBar;
	private TextView levelText;
	private RadioButton autoRadio;
	private RadioButton manualRadio;
	public BrightnessActionField(final Context CONTEXT, final View ROOT) {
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
		final boolean AUTO_BRIGHTNESS_ON = BrightnessUtil.isAutoBrightnessSupported(context);
		final BrightnessAction A = ((BrightnessAction) action);
		final boolean AUTO_ON = A.auto;
		final float CUSTOM_VALUE = A.level;
		final View V = LayoutInflater.from(context).inflate(R.layout.config_brightness_action_dlg, null, false);
		autoRadio = (RadioButton) ViewFinder.findView(V, com.google.android.material.R.id.auto);
		manualRadio = (RadioButton) ViewFinder.findView(V, R.id.manual);
		if (AUTO_BRIGHTNESS_ON) {
			autoRadio.setOnCheckedChangeListener(this);
		} else {
			autoRadio.setEnabled(false);
		}
		// Listeners are attached before the initial setChecked below, so that call runs
		// onCheckedChanged and sets whether the bar is enabled.
		manualRadio.setOnCheckedChangeListener(this);
		levelText = (TextView) ViewFinder.findView(V, R.id.level_text);
		levelBar = (RangeBar) ViewFinder.findView(V, R.id.level_bar);
		levelBar.setRangeBarEnabled(false);
		// The pin shows the stored level in both modes.
		levelBar.setSeekPinByValue(CUSTOM_VALUE);
		levelBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			@Override
			public final void onRangeChangeListener(final RangeBar BAR, final int LEFT_POS, final int RIGHT_POS) {
				updateLevelText();
			}
		});
		if (AUTO_ON) {
			autoRadio.setChecked(true);
		} else {
			manualRadio.setChecked(true);
		}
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
						// The bar's level is saved even when auto is chosen, so the manual value
						// is kept in the action.
						A.auto = autoRadio.isChecked();
						A.setLevel(currentLevel());
						profileRef.modified = true;
						setSummary(action.getSummary());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
	@Override
	public final void onCheckedChanged(final CompoundButton BUTTON, final boolean CHECKED) {
		// Only the button that becomes checked acts: it unchecks the other radio and enables the
		// bar for manual or disables it for auto. The unchecked event that follows is ignored.
		if (CHECKED) {
			final int ID = BUTTON.getId();
			if (ID == autoRadio.getId()) {
				manualRadio.setChecked(false);
				levelBar.setEnabled(false);
			} else if (ID == manualRadio.getId()) {
				autoRadio.setChecked(false);
				levelBar.setEnabled(true);
			}
		}
	}
	private
	void updateLevelText() {
		// Rounds to the nearest whole percent and formats the text with LocaleUtil's locale.
		levelText.setText(String.format(LocaleUtil.getLocale(), "%d%%", (int) (currentLevel() + 0.5f)));
	}
	private
	float currentLevel() {
		// tickStart plus rightIndex times tickInterval; for example, start 0, interval 5 and index
		// 8 give 40.0.
		return (float) ((double) levelBar.getTickStart() + (double) levelBar.getRightIndex() * (double) levelBar.getTickInterval());
	}
}
