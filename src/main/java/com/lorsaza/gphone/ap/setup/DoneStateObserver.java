package com.lorsaza.gphone.ap.setup;

import unnamed.Lambda;
import unnamed.Transform;
import unnamed.UnitValue;

/**
 * This lambda class extends 'Lambda' and implements the 'Transform' function interface.
 * It observes the state changes of the setup process and notifies the navigator
 * once the state is 'SetupState.DONE'.
 */
public final class DoneStateObserver extends Lambda implements Transform {

	public final SetupFragment setupFragment;

	public DoneStateObserver(SetupFragment setupFragment) {
		super(1);
		this.setupFragment = setupFragment;
	}

	// This method is called when the state changes
	@Override
	public final Object apply(Object value) {
		// Every state other than DONE is ignored.
		if (((SetupFragment.SetupState) value) == SetupFragment.SetupState.DONE) {
			BaseSetupFragment.Navigator navigator = setupFragment.getNavigator();
			// When getNavigator returns null, this DONE state is dropped and nothing here retries
			// the navigation.
			if (navigator != null) {
				navigator.navigateTo(SetupFragment.class);
			}
		}
		// The return value carries no information, and onChanged discards it.
		return UnitValue.INSTANCE;
	}
}
