/*
 * Chooses the factory for creating a ViewModel. It uses the owner's default factory when the owner
 * offers one, and otherwise the fragment's own default factory.
 */
package com.lorsaza.gphone.ap.setup

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import unnamed.Lambda
import unnamed.Supplier
import unnamed.ValueProvider

internal class ViewModelFactoryLambda(
    private val fragment: Fragment,
    private val valueProvider: ValueProvider<*>
) : Lambda(0), Supplier<ViewModelProvider.Factory> {

    override fun getValue(): ViewModelProvider.Factory {
        // The provider's value must be a ViewModelStoreOwner, or this cast throws.
        val owner = valueProvider.value as ViewModelStoreOwner
        // The fragment's default factory also covers the case where the owner returns a null
        // factory.
        return if (owner is HasDefaultViewModelProviderFactory) {
            (owner as HasDefaultViewModelProviderFactory).defaultViewModelProviderFactory
                ?: fragment.defaultViewModelProviderFactory
        } else {
            fragment.defaultViewModelProviderFactory
        }
    }
}
