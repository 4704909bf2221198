package com.lorsaza.gphone.ap.setup;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import unnamed.Lambda;
import unnamed.Supplier;
import unnamed.ValueProvider;

/**
 * This lambda class extends Lambda and implements the Supplier functional interface.
 * It is used to retrieve the CreationExtras from the provided ViewModelStoreOwner
 */
public final class CreationExtrasProvider extends Lambda implements Supplier {
	public final ValueProvider ownerProvider;

	public CreationExtrasProvider(ValueProvider ownerProvider) {
		super(0);
		this.ownerProvider = ownerProvider;
	}

	@Override
	public final Object getValue() {
		ViewModelStoreOwner value = (ViewModelStoreOwner) ownerProvider.getValue();
		HasDefaultViewModelProviderFactory source = value instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) value : null;
		// Without a default-factory owner, this returns empty extras instead of null. Unlike
		// FactoryProvider, it never falls back to the fragment.
		return source != null ? source.getDefaultViewModelCreationExtras() : CreationExtras.Empty.INSTANCE;
	}
}
