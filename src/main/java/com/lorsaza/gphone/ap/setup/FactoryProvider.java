package com.lorsaza.gphone.ap.setup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import unnamed.Lambda;
import unnamed.Supplier;
import unnamed.ValueProvider;

/**
 * This lambda class extends Lambda and implements the Supplier functional interface.
 * It is used to get a ViewModelProvider.Factory from the provided ViewModelStoreOwner,
 * falling back to the fragment's default factory.
 */
public final class FactoryProvider extends Lambda implements Supplier {
	public final Fragment fragment;
	public final ValueProvider ownerProvider;

	public FactoryProvider(Fragment fragment, ValueProvider ownerProvider) {
		super(0);
		this.fragment = fragment;
		this.ownerProvider = ownerProvider;
	}

	@Override
	public final Object getValue() {
		ViewModelStoreOwner value = (ViewModelStoreOwner) ownerProvider.getValue();
		// An owner without a default factory becomes null here, so it takes the fallback to the
		// fragment's own factory below.
		HasDefaultViewModelProviderFactory source = value instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) value : null;
		if (source != null) {
			ViewModelProvider.Factory factory = source.getDefaultViewModelProviderFactory();
			// If the owner's factory is null, it is treated like a missing one and also falls
			// through.
			if (factory != null) {
				return factory;
			}
		}
		// This is reached both for plain owners and for null owner factories.
		return fragment.getDefaultViewModelProviderFactory();
	}
}
