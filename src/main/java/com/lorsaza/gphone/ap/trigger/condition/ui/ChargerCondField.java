/*
 * Edits a ChargerCondition's plugged mask through a dialog with connected and not-connected radios
 * plus AC, USB and wireless checkboxes. A mask of 0 means not connected; otherwise it combines 1
 * (AC), 2 (USB) and 4 (wireless). Opening the dialog loads the mask with applyFlags. Each check
 * change rereads the views with readFlags and applies the result back, which keeps the radios
 * exclusive and the boxes enabled only when connected. OK stores the mask, marks the trigger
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
import android.widget.RadioButton;

import com.lorsaza.gphone.ap.field.BaseField;
import com.lorsaza.gphone.aprofile.R;

import unnamed.ChargerCondition;
import unnamed.ViewFinder;

public final class ChargerCondField extends BaseCondField implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Set while applyFlags changes views in code, so onCheckedChanged ignores the callbacks that
	 * result instead of recursing.
	 */
	private boolean updatingViews;
	private RadioButton connectedRadio;
	private RadioButton notConnectedRadio;
	private CheckBox acCheck;
	private CheckBox usbCheck;
	private CheckBox wirelessCheck;
	
	public ChargerCondField(Context context, View root) {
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
		
		final ChargerCondition chargerCond = (ChargerCondition) condition;
		// charger cond dlg
		View chargerdlgroot = LayoutInflater.from(context).inflate(
				R.layout.config_charger_cond_dlg, null, false);
		// The view fields are replaced on every click, so the listeners and the OK handler work on
		// the views of the latest dialog.
		connectedRadio = ViewFinder.findView(chargerdlgroot, R.id.conn);
		notConnectedRadio = ViewFinder.findView(chargerdlgroot, R.id.not_conn);
		acCheck = ViewFinder.findView(chargerdlgroot, R.id.ac);
		usbCheck = ViewFinder.findView(chargerdlgroot, R.id.usb);
		wirelessCheck = ViewFinder.findView(chargerdlgroot, R.id.wireless);
		connectedRadio.setOnCheckedChangeListener(ChargerCondField.this);
		notConnectedRadio.setOnCheckedChangeListener(ChargerCondField.this);
		acCheck.setOnCheckedChangeListener(ChargerCondField.this);
		usbCheck.setOnCheckedChangeListener(ChargerCondField.this);
		wirelessCheck.setOnCheckedChangeListener(ChargerCondField.this);
		applyFlags(chargerCond.pluggedMask);
		new AlertDialog.Builder(context).setTitle(getText()).setView(chargerdlgroot)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (null == trigger) {
							return;
						}
						if (!isWndReady()) {
							return;
						}
						// Reads condition again instead of the captured chargerCond, so the write
						// goes to whatever the field is bound to when OK is pressed.
						ChargerCondition chargerCond = (ChargerCondition) condition;
						chargerCond.pluggedMask = readFlags();
						trigger.modified = true;
						setSummary(chargerCond.getSummary());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (updatingViews) {
			return;
		}
		if (isChecked) {
			int id = buttonView.getId();
			// Checking one radio clears the other, so the pair acts as exclusive.
			if (id == connectedRadio.getId()) {
				notConnectedRadio.setChecked(false);
			} else if (id == notConnectedRadio.getId()) {
				connectedRadio.setChecked(false);
			}
		}
		// Normalises the views through the mask. Choosing connected with no box ticked gives mask
		// 1 and ticks AC, and unticking the last ticked box re-ticks AC the same way.
		applyFlags(readFlags());
	}
	
	private int readFlags() {
		// conn || not_conn, if conn, a.k.a. check ac,usb,etc.
		
		if (connectedRadio.isChecked()) {
			int flags = 0;
			if (acCheck.isChecked()) {
				flags |= 1;
			}
			if (usbCheck.isChecked()) {
				flags |= 2;
			}
			if (wirelessCheck.isChecked()) {
				flags |= 4;
			}
			if (0 == flags) {// connected, but nothing checked, consider as ac
				flags = 1;
			}
			return flags;
		}
		
		// Not connected ignores the checkboxes completely.
		return 0;
	}
	
	private void applyFlags(int flags) {
		updatingViews = true;
		// Zero means not connected: the boxes are disabled but keep their ticks.
		if (0 == flags) {
			connectedRadio.setChecked(false);
			acCheck.setEnabled(false);
			usbCheck.setEnabled(false);
			wirelessCheck.setEnabled(false);
			notConnectedRadio.setChecked(true);
		} else {
			connectedRadio.setChecked(true);
			acCheck.setEnabled(true);
			usbCheck.setEnabled(true);
			wirelessCheck.setEnabled(true);
			
			// For example, mask 6 ticks USB and wireless and leaves AC unticked.
			acCheck.setChecked((flags & 1) != 0);
			usbCheck.setChecked((flags & 2) != 0);
			wirelessCheck.setChecked((flags & 4) != 0);
			
			notConnectedRadio.setChecked(false);
		}
		updatingViews = false;
	}
}
