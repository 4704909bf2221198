package com.lorsaza.gphone.ap.setup;

import androidx.fragment.app.Fragment;

import unnamed.Lambda;
import unnamed.Supplier;

/**
 * This lambda class extends Lambda and is used to provide default ViewModel Creation Extras from an Activity
 * It implements the Supplier interface
 */
public final class CreationExtrasSupplier extends Lambda implements Supplier {

	public final Fragment fragment;

	public CreationExtrasSupplier(Fragment fragment) {
		super(0);
		this.fragment = fragment;
	}

	@Override
	public final Object getValue() {
		// The extras come from the activity, consistent with the store and the factory. Like them,
		// this throws IllegalStateException before attachment.
		return fragment.requireActivity().getDefaultViewModelCreationExtras();
	}
}
