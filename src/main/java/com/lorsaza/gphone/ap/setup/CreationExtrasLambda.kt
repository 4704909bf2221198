/*
 * Supplies the CreationExtras for creating a ViewModel, taken from whatever owner the wrapped
 * provider yields.
 */
package com.lorsaza.gphone.ap.setup

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import unnamed.Lambda
import unnamed.Supplier
import unnamed.ValueProvider

internal class CreationExtrasLambda(
    private val valueProvider: ValueProvider<*>
) : Lambda(0), Supplier<CreationExtras> {

    override fun getValue(): CreationExtras {
        // The provider's value must be a ViewModelStoreOwner, or this cast throws.
        val owner = valueProvider.value as ViewModelStoreOwner
        return if (owner is HasDefaultViewModelProviderFactory) {
            (owner as HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras
        } else {
            // An owner without a default factory contributes no extras.
            CreationExtras.Empty
        }
    }
}
