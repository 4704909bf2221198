/*
 * Base for list items that show and edit one profile action. bind stores the action and its
 * profile, greys out the divider and summary when the action is disabled, and sets the icon.
 * Subclasses open their editors only after both isTargetWndReady and checkPermission pass.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lorsaza.gphone.ap.field.BaseListItemField;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import unnamed.BaseWnd;
import unnamed.DialogHostFragment;
import unnamed.Profile;
import unnamed.ProfileAction;

public abstract class BaseActionField extends BaseListItemField {
	protected
	Profile profileRef;
	protected
	ProfileAction action;
	private boolean actionEnabled;
	protected BaseActionField(final Context CONTEXT, final View ROOT) {
		super(CONTEXT, ROOT);
	}
	public void bind(final ProfileAction ACTION, final Profile PROFILE) {
		action = ACTION;
		profileRef = PROFILE;
		// The enabled state is read once here, so a later change in the action shows only after
		// bind runs again.
		actionEnabled = ACTION.isEnabled();
		topDivider.setEnabled(actionEnabled);
		summary.setEnabled(actionEnabled);
		setIcon(ACTION.getIcon());
	}
	@Override
	public void setSummary(String summary) {
		// For a disabled action, the requirement description replaces the given summary unless
		// that description is empty.
		if ((action != null) && (!actionEnabled)) {
			final String PERM_REQUIRED = action.getRequirement().getDescription(context);
			if (!TextUtils.isEmpty(PERM_REQUIRED)) {
				summary = PERM_REQUIRED;
			}
		}
		super.setSummary(summary);
	}
	protected final
	boolean isTargetWndReady() {
		// Ready means the context is a BaseWnd that is visible and not invalid; any other context
		// fails.
		if (!(context instanceof BaseWnd)) {
			return false;
		}
		final BaseWnd WND = (BaseWnd) context;
		if (!WND.IsVisible()) {
			return false;
		}
		if (WND.IsWndInvalid()) {
			return false;
		}
		return true;
	}
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	protected final
	boolean checkPermission() {
		CoreApp.getInstance();
		// Needs bind to have run first, because profileRef's type picks the permission checker. On
		// denial it shows an error dialog and returns false. The cast assumes a BaseWnd context,
		// which callers ensure by checking isTargetWndReady first.
		if (CoreApp.getPermissionChecker(profileRef.type).isGranted(context)) {
			return true;
		}
		DialogHostFragment.show((BaseWnd) context, context.getString(R.string.bl_error),
				context.getString(R.string.dlg_no_permissions_desc));
		return false;
	}
}
