/*
 * Base list-item field that shows one condition of a trigger and opens that condition's
 * configuration window when clicked. bind must run first: it stores the condition and trigger,
 * routes clicks to this object and greys the divider and summary when the condition is disabled.
 * Subclasses reuse isWndReady and checkPermission as guards before showing their own dialogs.
 */
package com.lorsaza.gphone.ap.trigger.condition.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lorsaza.gphone.ap.field.BaseField;
import com.lorsaza.gphone.ap.field.BaseListItemField;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.BaseWnd;
import unnamed.MessageBox;
import unnamed.Trigger;
import unnamed.TriggerCondition;

public abstract class BaseCondField extends BaseListItemField implements BaseField.OnFieldClickListener {
	private boolean conditionEnabled;
	protected Trigger trigger;
	protected TriggerCondition condition;
	
	public void bind(TriggerCondition cond, Trigger trig) {
		condition = cond;
		trigger = trig;
		super.setOnFieldClickListener(this);
		// Must be set before setSummary below, which reads it to decide whether to show the
		// disabled message.
		conditionEnabled = condition.isEnabled();
		topDivider.setEnabled(conditionEnabled);
		summary.setEnabled(conditionEnabled);
		setIcon(condition.getIcon());
		setSummary(condition.getSummary());
	}

	/**
	 * Left empty so the click listener stays this object, as registered in bind through the
	 * superclass method.
	 */
	@Override
	public final void setOnFieldClickListener(BaseField.OnFieldClickListener l) {
		
	}
	
	@Override
	public final void setSummary(String summary) {
		String showSummary;
		// Before bind the condition is null and the text passes through unchanged. For a disabled
		// condition, an empty disabled message falls back to the given text.
		if (condition != null && !conditionEnabled) {
			showSummary = condition.getDisabledInfo().getMessage(context);
			if (TextUtils.isEmpty(showSummary)) {
				showSummary = summary;
			}
		} else {
			showSummary = summary;
		}
		super.setSummary(showSummary);
	}
	
	protected BaseCondField(Context context, View layout) {
		super(context, layout);
	}
	
	@Override
	public void onFieldClick(BaseField field) {
		if (!isWndReady()) {
			return;
		}
		if (!checkPermission()) {
			return;
		}
		
		boolean found = false;
		Trigger trig = trigger;
		TriggerCondition cond = condition;
		int i = 0;
		// Finds the condition's position by identity, not equals, because the index is what the
		// configuration window receives. A condition no longer in the list opens nothing.
		for (TriggerCondition ac : trig.conditions) {
			if (ac == cond) {
				found = true;
				break;
			}
			++i;
		}
		if (!found) {
			return;
		}
		
		ConfigConditionWnd.open((BaseWnd) context, trigger.id, i);
	}
	
	protected final boolean checkPermission() {
		CoreApp.getInstance();
		// If the trigger's definition reports missing permissions, an error box is shown and the
		// caller stops.
		if (!CoreApp.getTriggerDef(trigger.id).hasPermissions(context)) {
			MessageBox.show(context, context.getString(R.string.bl_error), 
					context.getString(R.string.dlg_no_permissions_desc));
			return false;
		}
		return true;
	}
	
	protected final boolean isWndReady() {
		// Clicks and dialog callbacks act only when the context is a visible BaseWnd that is not
		// invalid.
		if (!(context instanceof BaseWnd)) {
			return false;
		}
		BaseWnd wnd = (BaseWnd) context;
		if (!wnd.IsVisible()) {
			return false;
		}
		return !wnd.IsWndInvalid();
	}
}
