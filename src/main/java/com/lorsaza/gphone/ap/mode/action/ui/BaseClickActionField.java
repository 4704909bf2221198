/*
 * Base for action items edited by tapping: the item listens to its own clicks and shows the
 * action's summary after bind.
 */
package com.lorsaza.gphone.ap.mode.action.ui;

import android.content.Context;
import android.view.View;

import com.lorsaza.gphone.ap.field.BaseField;

import unnamed.Profile;
import unnamed.ProfileAction;

abstract
class BaseClickActionField extends BaseActionField implements BaseField.OnFieldClickListener {
	public BaseClickActionField(final Context CONTEXT, final View ROOT) {
		super(CONTEXT, ROOT);
		// Registers through super because this class's own setOnFieldClickListener is an empty
		// final override, which stops other code from replacing the listener.
		super.setOnFieldClickListener(this);
	}
	@Override
	public void bind(final ProfileAction ACTION, final Profile PROFILE) {
		super.bind(ACTION, PROFILE);
		setSummary(ACTION.getSummary());
	}
	@Override
	public final void setOnFieldClickListener(final OnFieldClickListener CLICK_LISTENER) {
	}
}
