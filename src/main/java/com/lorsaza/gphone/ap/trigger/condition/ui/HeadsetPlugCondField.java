/*
 * Edits a HeadsetPlugCondition through a dialog with plugged and unplugged radios and headphone
 * and headset checkboxes. The types mask uses 1 for headset and 2 for headphone, and plugged is a
 * separate flag. Opening the dialog loads both into the views, and onCheckedChanged stops the user
 * from unticking both boxes by re-ticking headset. OK writes the views back, marks the trigger
 * modified and refreshes the summary; Cancel leaves the condition unchanged.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lorsaza.gphone.ap.field.BaseField;
import com.lorsaza.gphone.aprofile.R;

import unnamed.HeadsetPlugCondition;
import unnamed.ViewFinder;

public final class HeadsetPlugCondField extends BaseCondField implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Set while views are changed in code, so onCheckedChanged skips its re-check for those
	 * changes.
	 */
	private boolean updatingViews;
	private RadioGroup plugGroup;
	private CheckBox headphoneCheck;
	private CheckBox headsetCheck;
	
	public HeadsetPlugCondField(Context context, View root) {
		super(context, root);
	}

	@Override
	public final void onFieldClick(BaseField field) {
		if (!isWndReady()) {
			return;
		}
		if (!checkPermission()) {
			return;
		}
		
		final HeadsetPlugCondition pluggedCond = (HeadsetPlugCondition) condition;
		// headphone or headset dlg
		View pluggeddlgroot = LayoutInflater.from(context).inflate(
				R.layout.config_headset_plug_cond_dlg, null, false);
		plugGroup = ViewFinder.findView(pluggeddlgroot, R.id.plug_group);
		headphoneCheck = ViewFinder.findView(pluggeddlgroot, R.id.headphone);
		headsetCheck = ViewFinder.findView(pluggeddlgroot, R.id.headset);
		headphoneCheck.setOnCheckedChangeListener(HeadsetPlugCondField.this);
		headsetCheck.setOnCheckedChangeListener(HeadsetPlugCondField.this);
		int plgFlags = pluggedCond.types;
		boolean plug = pluggedCond.plugged;
		// Callbacks are suppressed while loading, so a stored types of 0 can show both boxes
		// unticked without headset being forced on.
		updatingViews = true;
		plugGroup.check(plug ? R.id.plug : R.id.unplug);
		// Bit 2 drives headphone and bit 1 drives headset. For example, types 2 ticks only
		// headphone and types 3 ticks both.
		headphoneCheck.setChecked((2 == 
				(plgFlags & 2)));
		headsetCheck.setChecked((1 ==
				(plgFlags & 1)));
		updatingViews = false;
		new AlertDialog.Builder(context).setTitle(getText()).setView(pluggeddlgroot)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (null == trigger) {
							return;
						}
						if (!isWndReady()) {
							return;
						}
						
						HeadsetPlugCondition pluggedCond = (HeadsetPlugCondition) condition;
						// For example, headset alone gives 1, headphone alone gives 2 and both
						// give 3.
						int flags = headsetCheck.isChecked() ? 
								1 :
									0;
						if (headphoneCheck.isChecked()) {
							flags |= 2;
						}
						// Any checked id other than plug, including no selection, counts as
						// unplugged.
						boolean plug = (plugGroup.getCheckedRadioButtonId() == 
								R.id.plug) ? true : false;
						
						pluggedCond.types = flags;
						pluggedCond.plugged = plug;
						trigger.modified = true;
						setSummary(pluggedCond.getSummary());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (updatingViews) {
			return;
		}
		if (!isChecked) {
			int id = buttonView.getId();
			if (id != headphoneCheck.getId() && id != headsetCheck.getId()) {
				return;
			}
			// Unticking the last ticked box re-ticks headset. For example, unticking headphone
			// while headset is off leaves headset ticked.
			if (!headphoneCheck.isChecked() && !headsetCheck.isChecked()) {
				// not possible to un-checked both, re-check
				updatingViews = true;
				headsetCheck.setChecked(true);
				updatingViews = false;
			}
		}
	}
}
