/*
 * Single-choice condition field. setItems supplies parallel label and value arrays, and
 * selectIndex tracks the chosen position and shows its label as the summary. A click opens a
 * radio-list dialog, and picking an entry updates the selection, passes the index to the
 * subclass's onValueSelected and closes the dialog.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.lorsaza.gphone.ap.field.BaseField;

abstract class BaseListCondField extends BaseCondField {
	private int selectedIndex = 0;
	private CharSequence[] items;
	int[] values;
	
	public BaseListCondField(Context context, View root) {
		super(context, root);
	}

	public void setItems(CharSequence[] items, int[] values) {
		this.items = items;
		this.values = values;
		selectIndex(0);
	}
	
	final void selectIndex(int index) {
		// An index that is out of range, or given before setItems, is ignored and the previous
		// selection and summary stay.
		if (items == null || index < 0 || index >= items.length) {
			return;
		}
		
		selectedIndex = index;
		setSummary(items[index].toString());
	}
	
	@Override
	public final void onFieldClick(BaseField field) {
		if (!isWndReady()) {
			return;
		}
		if (!checkPermission()) {
			return;
		}
		
		new AlertDialog.Builder(context).setTitle(getText())
				.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Binding and window state are checked again at selection time, because
						// the dialog outlives the click that opened it.
						if (null == trigger || null == condition) {
							return;
						}
						if (!isWndReady()) {
							return;
						}
						selectIndex(which);
						onValueSelected(which);
						dialog.dismiss();
					}
				}).show();
	}
	
	protected abstract void onValueSelected(int index);
}
