/*
 * Edits an internet-connection condition through a dialog. Clicking the field inflates a layout
 * with a connected/disconnected radio group and Wi-Fi and mobile-data check boxes, and loads them
 * from the condition's connected flag and connTypes mask. Pressing OK writes both values back,
 * marks the edited item dirty and refreshes the summary. The check-box listener keeps at least one
 * type ticked, and ignoreChanges mutes that listener while the code sets boxes itself.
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

import unnamed.InternetCond;
import unnamed.ViewFinder;

public final class InternetCondField extends BaseCondField implements CompoundButton.OnCheckedChangeListener {

	private RadioGroup connGroup;
	private CheckBox wifiCheckBox;
	private CheckBox mobileDataCheckBox;
	/**
	 * True only while the code sets check boxes itself, so onCheckedChanged ignores those
	 * programmatic changes.
	 */
	private boolean ignoreChanges;

	public InternetCondField(Context ctx, View v) {
		super(ctx, v);
	}

	@Override
	public void onFieldClick(BaseField field) {
		if (!hasItem()) {
			return;
		}
		if (!hasCondition()) {
			return;
		}
		final InternetCond cond = (InternetCond) condition;
		final View dlgView = LayoutInflater.from(context).inflate(R.layout.config_internet_cond_dlg, null, false);
		connGroup = (RadioGroup) ViewFinder.findView(dlgView, R.id.conn_group);
		wifiCheckBox = (CheckBox) ViewFinder.findView(dlgView, R.id.wifi);
		mobileDataCheckBox = (CheckBox) ViewFinder.findView(dlgView, R.id.mobile_data);
		wifiCheckBox.setOnCheckedChangeListener(this);
		mobileDataCheckBox.setOnCheckedChangeListener(this);
		final int options = cond.connTypes;
		final boolean isConn = cond.connected;
		{
			// Muted so loading the saved state is never corrected by the listener: a stored mask
			// of 2 ticks only mobile data, and 3 ticks both boxes.
			ignoreChanges = true;
			connGroup.check(isConn ? R.id.conn : R.id.disconn);
			// bit 1: Wi-Fi, bit 2: mobile data
			wifiCheckBox.setChecked(1 == (options & 1));
			mobileDataCheckBox.setChecked(2 == (options & 2));
			ignoreChanges = false;
		}
		new AlertDialog.Builder(context).setTitle(getTitleText()).setView(dlgView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (InternetCondField.this.item == null) {
							return;
						}
						if (!InternetCondField.this.hasItem()) {
							return;
						}
						final InternetCond cond = (InternetCond) condition;
						// Rebuilds the mask from the boxes: Wi-Fi alone gives 1, mobile data alone
						// 2, both 3, neither 0.
						int dst = InternetCondField.this.wifiCheckBox.isChecked() ? 1 : 0;
						dst = InternetCondField.this.mobileDataCheckBox.isChecked() ? (dst | 2) : dst;
						final boolean dstConn = (connGroup.getCheckedRadioButtonId() == R.id.conn);
						cond.connTypes = dst;
						cond.connected = dstConn;
						InternetCondField.this.item.dirty = true;
						InternetCondField.this.setSummary(cond.getDescription());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreChanges) {
			return;
		}
		if (isChecked) {
			return;
		}
		// Only the two connection check boxes are guarded; any other button reaching this listener
		// is ignored.
		final int id = buttonView.getId();
		if (id != wifiCheckBox.getId() && id != mobileDataCheckBox.getId()) {
			return;
		}
		// keep at least one connection type selected
		if (!wifiCheckBox.isChecked() && !mobileDataCheckBox.isChecked()) {
			ignoreChanges = true;
			wifiCheckBox.setChecked(true);
			ignoreChanges = false;
		}
	}
}
