/*
 * Returns the fragment held by a FragmentSupplier, typed as a ViewModelStoreOwner.
 */
package com.lorsaza.gphone.ap.setup

import androidx.lifecycle.ViewModelStoreOwner
import unnamed.Lambda
import unnamed.Supplier

internal class FragmentOwnerLambda(
    private val fragmentSupplier: FragmentSupplier
) : Lambda(0), Supplier<ViewModelStoreOwner> {

    override fun getValue(): ViewModelStoreOwner {
        // The androidx Fragment implements ViewModelStoreOwner, so this cast holds.
        return fragmentSupplier.getValue() as ViewModelStoreOwner
    }
}
