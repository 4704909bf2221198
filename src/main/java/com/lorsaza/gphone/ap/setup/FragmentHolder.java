package com.lorsaza.gphone.ap.setup;

import androidx.fragment.app.Fragment;

import unnamed.Lambda;
import unnamed.Supplier;

/**
 * This lambda class wraps a Fragment to serve as a Supplier implementation.
 * It holds the associated Fragment and returns it.
 */
public final class FragmentHolder extends Lambda implements Supplier {
	/**
	 * The same Fragment instance is returned on every call, so its owner and scope are fixed at
	 * construction.
	 */
	public final Fragment fragment;

	public FragmentHolder(Fragment fragment) {
		super(0);
		this.fragment = fragment;
	}

	@Override
	public final Object getValue() {
		return fragment;
	}
}
