package com.lorsaza.gphone.ap.setup;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import unnamed.DelegateProperty;
import unnamed.IdProvider;
import unnamed.ReflectiveHandle;
import unnamed.SavedStateProperty;
import unnamed.StepHandler;

/**
 * This class extends ViewModel and represents a shared element transition view model.
 * It is used to manage the state of shared element transitions.
 */
public class SharedElemTransViewModel extends ViewModel {

	// This delegate property is used to store the state of whether shared element transition is enabled or not.
	public final StepHandler sharedElemTransEnabled;

	// Array of delegate properties
	public static final DelegateProperty<Object>[] PROPERTY_DELEGATES;

	static {
		PROPERTY_DELEGATES = new DelegateProperty[]{new ReflectiveHandle(SharedElemTransViewModel.class, "m_bSharedElemTransEnabled", 
			"getM_bSharedElemTransEnabled$AutoProfile_release()Z")};
	}

	public SharedElemTransViewModel(SavedStateHandle savedStateHandle) {
		// The key is a fixed constant, so the property-name fallback below applies only if that
		// constant is null.
		String key = BaseSetupFragment.SAVED_STATE_KEY;
		Boolean defaultValue = Boolean.FALSE;
		IdProvider property = PROPERTY_DELEGATES[0];
		// Fall back to the property name when no key is given
		if (key == null) {
			key = property.getId();
		}
		// The default is seeded only when no value is stored under the key. A restored value
		// therefore survives recreation instead of being reset to false.
		if (!savedStateHandle.contains(key)) {
			savedStateHandle.set(key, defaultValue);
		}
		// The property is bound to the same key that was seeded above.
		this.sharedElemTransEnabled = new SavedStateProperty<Boolean>(savedStateHandle, key);
	}
}
