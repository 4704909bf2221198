/*
 * Edits a DockCondition through a dialog with plugged and unplugged radios and desk and car dock
 * checkboxes. The types mask uses 1 for desk and 2 for car, and plugged is a separate flag.
 * Opening the dialog loads both into the views, and onCheckedChanged stops the user from unticking
 * both boxes. OK writes the views back, marks the trigger modified and refreshes the summary;
 * Cancel leaves the condition unchanged.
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

import unnamed.DockCondition;
import unnamed.ViewFinder;

public final class DockCondField extends BaseCondField implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Set while views are changed in code, so onCheckedChanged skips its re-check for those
	 * changes.
	 */
	private boolean updatingViews;
	private RadioGroup plugGroup;
	private CheckBox deskDockCheck;
	private CheckBox carDockCheck;
	
	public DockCondField(Context context, View root) {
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
		
		final DockCondition dockCond = (DockCondition) condition;
		// desk or car dock cond dlg
		View dockdlgroot = LayoutInflater.from(context).inflate(
				R.layout.config_dock_cond_dlg, null, false);
		plugGroup = ViewFinder.findView(dockdlgroot, R.id.plug_group);
		deskDockCheck = ViewFinder.findView(dockdlgroot, R.id.desk_dock);
		carDockCheck = ViewFinder.findView(dockdlgroot, R.id.car_dock);
		deskDockCheck.setOnCheckedChangeListener(DockCondField.this);
		carDockCheck.setOnCheckedChangeListener(DockCondField.this);
		int dockFlags = dockCond.types;
		boolean plug = dockCond.plugged;
		// Callbacks are suppressed while loading, so a stored types of 0 can show both boxes
		// unticked without desk being forced on.
		updatingViews = true;
		plugGroup.check(plug ? R.id.plug : R.id.unplug);
		deskDockCheck.setChecked((1 == 
				(dockFlags & 1)));
		carDockCheck.setChecked((2 ==
				(dockFlags & 2)));
		updatingViews = false;
		new AlertDialog.Builder(context).setTitle(getText()).setView(dockdlgroot)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (null == trigger) {
							return;
						}
						if (!isWndReady()) {
							return;
						}
						
						DockCondition dockCond = (DockCondition) condition;
						// For example, both boxes ticked give types 3, and desk alone gives 1.
						int flags = deskDockCheck.isChecked() ? 
								1 :
									0;
						if (carDockCheck.isChecked()) {
							flags |= 2;
						}
						// Any checked id other than plug, including no selection, counts as
						// unplugged.
						boolean plug = (plugGroup.getCheckedRadioButtonId() == 
								R.id.plug) ? true : false;
						
						dockCond.types = flags;
						dockCond.plugged = plug;
						trigger.modified = true;
						setSummary(dockCond.getSummary());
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
			if (id != deskDockCheck.getId() && id != carDockCheck.getId()) {
				return;
			}
			// Unticking the last ticked box re-ticks desk. For example, unticking car while desk
			// is off leaves desk ticked.
			if (!deskDockCheck.isChecked() && !carDockCheck.isChecked()) {
				// not possible to un-checked both, re-check
				updatingViews = true;
				deskDockCheck.setChecked(true);
				updatingViews = false;
			}
		}
	}
}
