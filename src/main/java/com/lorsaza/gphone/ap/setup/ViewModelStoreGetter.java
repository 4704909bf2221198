package com.lorsaza.gphone.ap.setup;

import androidx.lifecycle.ViewModelStoreOwner;

import unnamed.Lambda;
import unnamed.Supplier;
import unnamed.ValueProvider;

/**
 * This lambda class extends Lambda and implements the Supplier functional interface.
 * It is used to extract the ViewModelStore from the provided ViewModelStoreOwner
 */
public final class ViewModelStoreGetter extends Lambda implements Supplier {
	public final ValueProvider ownerProvider;

	public ViewModelStoreGetter(ValueProvider ownerProvider) {
		super(0);
		this.ownerProvider = ownerProvider;
	}

	@Override
	public final Object getValue() {
		// The owner is fetched again on every call rather than cached. A value that is not a
		// ViewModelStoreOwner throws ClassCastException here.
		return ((ViewModelStoreOwner) ownerProvider.getValue()).getViewModelStore();
	}
}
