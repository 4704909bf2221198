/*
 * Returns the ViewModelStore of the owner that the wrapped provider yields, reading the provider
 * again on each call.
 */
package com.lorsaza.gphone.ap.setup

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import unnamed.Lambda
import unnamed.Supplier
import unnamed.ValueProvider

internal class ViewModelStoreLambda(
    private val valueProvider: ValueProvider<*>
) : Lambda(0), Supplier<ViewModelStore> {

    override fun getValue(): ViewModelStore {
        return (valueProvider.value as ViewModelStoreOwner).viewModelStore
    }
}
