/*
 * Multi-choice condition field whose options are labels paired with bit flags. A subclass turns a
 * stored mask into per-label states with getCheckedFromMask and passes them to setCheckedStates.
 * It receives the updated array through onCheckedStatesChanged and turns it back into a mask with
 * getMaskFromChecked. A click opens a dialog with an optional message above a multi-choice list.
 * Each toggle writes straight into checkedStates and refreshes the summary, so there is no cancel
 * step.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import com.google.android.material.R;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaza.gphone.ap.field.BaseField;

import java.util.ArrayList;

import unnamed.AppCompatRes;
import unnamed.StrUtil;
import unnamed.ViewFinder;

abstract class BaseMultiSelectListCondField extends BaseCondField {
	private CharSequence[] labels;
	private int[] flags;
	private CharSequence message;
	private boolean[] checkedStates;
	private int itemLayout;
	
	public BaseMultiSelectListCondField(Context context, View root) {
		super(context, root);
		// Reads the multi-choice row layout from the theme's AlertDialog style and uses the
		// Material layout when the theme sets none.
		TypedArray ta = context.obtainStyledAttributes(
				null, androidx.appcompat.R.styleable.AlertDialog,
				R.attr.alertDialogStyle, 0);
		itemLayout = ta.getResourceId(
				androidx.appcompat.R.styleable.AlertDialog_multiChoiceItemLayout,
				R.layout.select_dialog_multichoice_material);
		ta.recycle();
	}

	/**
	 * Labels and flags are indexed by the same position in setCheckedStates and in the mask
	 * helpers, so both arrays need matching lengths.
	 */
	public void setItems(CharSequence[] items, int[] flags) {
		this.labels = items;
		this.flags = flags;
	}
	
	public void setMessage(CharSequence message) {
		this.message = message;
	}
	
	final void setCheckedStates(boolean[] states) {
		CharSequence[] lbs = labels;
		// A null array or a length mismatch is ignored and the previous states stay. The accepted
		// array is held by reference, so later dialog toggles change the caller's array too.
		if (lbs == null || states == null || states.length != lbs.length) {
			return;
		}
		checkedStates = states;
		updateSummary();
	}
	
	@Override
	public final void onFieldClick(BaseField field) {
		if (!isWndReady()) {
			return;
		}
		if (!checkPermission()) {
			return;
		}
		
		View msgdlgroot = LayoutInflater.from(context).inflate(
				com.lorsaza.gphone.aprofile.R.layout.multi_selection_and_msg_dlg, null, false);
		TextView msgView = ViewFinder.findView(msgdlgroot, androidx.core.R.id.text);
		// A null or empty message hides the text view instead of leaving a blank area.
		if (TextUtils.isEmpty(message)) {
			msgView.setVisibility(View.GONE);
		} else {
			msgView.setText(message);
		}
		final ListView listView = ViewFinder.findView(msgdlgroot, com.lorsaza.gphone.aprofile.R.id.list);
		listView.setAdapter(new ArrayAdapter<CharSequence>(context, itemLayout, 
				android.R.id.text1, labels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reapplies the stored state each time a row view is produced, so rows that are
				// recycled during scrolling show the saved checks.
				View itemView = super.getView(position, convertView, parent);
				if (checkedStates != null && position >= 0 && 
						position < checkedStates.length) {
					listView.setItemChecked(position, 
							checkedStates[position]);
				}
				return itemView;
			}
		});
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In multiple-choice mode the ListView has already toggled the row before this
				// listener runs, so isChecked gives the new state.
				CheckedTextView ctv = (CheckedTextView) view;
				boolean checked = ctv.isChecked();
				if (null == trigger || null == condition) {
					return;
				}
				if (!isWndReady()) {
					return;
				}
				if (checkedStates != null && position >= 0 && 
						position < checkedStates.length) {
					checkedStates[position] = checked;
				}
				updateSummary();
				onCheckedStatesChanged(checkedStates);
			}
		});
		new AlertDialog.Builder(context).setTitle(getText()).setView(msgdlgroot)
				.setPositiveButton(com.lorsaza.gphone.aprofile.R.string.bl_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	protected abstract void onCheckedStatesChanged(boolean[] newStates);
	
	protected final boolean[] getCheckedFromMask(int flag) {
		int len = labels.length;
		boolean[] checked = new boolean[len];
		for (int i = 0; i < len; ++i) {
			// A label counts as checked only when all of its flag bits are set in the mask. For
			// example, flags {1,2,4} with mask 5 give {true,false,true}.
			checked[i] = ((flags[i] & flag) == flags[i]);// allow equal
		}
		return checked;
	}
	
	protected final int getMaskFromChecked(boolean[] checked) {
		int len = checked.length;
		int mask = 0;
		// ORs together the flags of checked positions. For example, {true,false,true} with flags
		// {1,2,4} gives 5, and no checks gives 0.
		for (int i = 0; i < len; ++i) {
			if (checked[i]) {
				mask |= flags[i];
			}
		}
		return mask;
	}
	
	private void updateSummary() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < checkedStates.length; ++i) {
			if (checkedStates[i]) {
				list.add(labels[i].toString());
			}
		}
		
		String summary;
		// With nothing checked the summary shows the not-specified string; otherwise it shows the
		// checked labels joined in list order.
		if (0 == list.size()) {
			summary = context.getString(com.lorsaza.gphone.aprofile.R.string.not_specified);
		} else {
			summary = StrUtil.join(list);
		}
		setSummary(summary);
	}
}
