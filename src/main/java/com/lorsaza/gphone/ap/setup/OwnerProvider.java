package com.lorsaza.gphone.ap.setup;

import androidx.lifecycle.ViewModelStoreOwner;

import unnamed.Lambda;
import unnamed.Supplier;

/**
 * This lambda class extends Lambda and implements the Supplier interface.
 * It is used to obtain the ViewModelStoreOwner from the provided Fragment holder
 */
public final class OwnerProvider extends Lambda implements Supplier {
	public final Supplier fragmentHolder;

	public OwnerProvider(FragmentHolder fragmentHolder) {
		super(0);
		this.fragmentHolder = fragmentHolder;
	}

	@Override
	public final Object getValue() {
		// An androidx Fragment implements ViewModelStoreOwner, so this cast holds for the wrapped
		// fragment. It is read again on every call.
		return (ViewModelStoreOwner) fragmentHolder.getValue();
	}
}
