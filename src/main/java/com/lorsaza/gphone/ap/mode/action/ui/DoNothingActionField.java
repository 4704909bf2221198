/*
 * Shows an action that has no editor: the item only binds and displays the action's summary, and
 * this class sets no click handler.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.view.View;

import unnamed.Profile;
import unnamed.ProfileAction;

public final class DoNothingActionField extends BaseActionField {
	public DoNothingActionField(final Context CONTEXT, final View ROOT) {
		super(CONTEXT, ROOT);
	}
	@Override
	public final void bind(final ProfileAction ACTION, final Profile PROFILE) {
		// The summary is set after super.bind, so the disabled-action handling in setSummary can
		// use the bound action.
		super.bind(ACTION, PROFILE);
		setSummary(ACTION.getSummary());
	}
}
