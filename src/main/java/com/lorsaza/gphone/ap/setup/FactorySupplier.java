package com.lorsaza.gphone.ap.setup;

import androidx.fragment.app.Fragment;

import unnamed.Lambda;
import unnamed.Supplier;

/**
 * This lambda class extends Lambda and is used to provide the Activity's default ViewModelProvider Factory
 * It implements the Supplier interface
 */
public final class FactorySupplier extends Lambda implements Supplier {

	public final Fragment fragment;

	public FactorySupplier(Fragment fragment) {
		super(0);
		this.fragment = fragment;
	}

	@Override
	public final Object getValue() {
		// This uses the activity's factory, matching the activity-scoped store. It throws if the
		// fragment is unattached.
		return fragment.requireActivity().getDefaultViewModelProviderFactory();
	}
}
