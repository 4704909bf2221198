package com.lorsaza.gphone.ap.setup;

import androidx.fragment.app.Fragment;

import unnamed.Lambda;
import unnamed.Supplier;

/**
 * This lambda class extends Lambda and is used to supply the ViewModelStore from an Activity
 * It is used to extract the ViewModelStore of a Fragment's associated Activity
 */
public final class ViewModelStoreSupplier extends Lambda implements Supplier {
	public final Fragment fragment;

	public ViewModelStoreSupplier(Fragment fragment) {
		super(0);
		this.fragment = fragment;
	}

	@Override
	public final Object getValue() {
		// requireActivity throws IllegalStateException while the fragment is not attached, so this
		// may only be evaluated after attachment.
		return fragment.requireActivity().getViewModelStore();
	}
}
