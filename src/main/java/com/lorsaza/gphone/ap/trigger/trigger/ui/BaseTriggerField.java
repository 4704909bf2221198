/*
 * Base list row for a trigger: bind shows the trigger's name and description, enables both texts
 * and registers the field as its own click listener. A click opens the trigger configuration
 * window for the edited item and trigger id. The click is ignored unless the context is a visible,
 * valid BaseWnd, and is refused with an error box when CoreApp.getById for the item id reports
 * missing permissions.
 */
package com.lorsaza.gphone.ap.trigger.trigger.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.ap.field.BaseField;
import com.lorsaza.gphone.ap.field.BaseListItemField;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.ConfigTriggerWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.BaseWnd;
import unnamed.EditedItem;
import unnamed.MessageBox;
import unnamed.TriggerInfo;

public abstract class BaseTriggerField extends BaseListItemField implements BaseField.OnFieldClickListener {

	protected BaseTriggerField(Context ctx, View v) {
		super(ctx, v);
	}

	protected EditedItem item;
	protected TriggerInfo triggerData;

	public final void bind(TriggerInfo rec, EditedItem item) {
		this.triggerData = rec;
		this.item = item;
		// Calls the superclass method because this class's own override discards any listener, so
		// callers cannot replace this click handling.
		super.setOnFieldClickListener(this);
		setText(rec.getName());
		setSummary(rec.getDescription());
		textView.setEnabled(true);
		summary.setEnabled(true);
	}

	@Override
	public final void onFieldClick(BaseField field) {
		final boolean canOpenWnd = (context instanceof BaseWnd) && ((BaseWnd) context).IsVisible()
				&& !((BaseWnd) context).IsWndInvalid();
		if (!canOpenWnd) {
			return;
		}
		boolean allowed = true;
		{
			CoreApp.getInstance();
			if (!CoreApp.getById(item.id).hasPermissions(context)) {
				allowed = false;
				MessageBox.show(context, context.getString(R.string.bl_error),
						context.getString(R.string.dlg_no_permissions_desc));
			}
		}
		if (!allowed) {
			return;
		}
		// Requires bind to have run first, since item and triggerData are only set there.
		ConfigTriggerWnd.start((BaseWnd) context, item.id, triggerData.getId());
	}

	@Override
	public final void setOnFieldClickListener(BaseField.OnFieldClickListener listener) {
	}
}
