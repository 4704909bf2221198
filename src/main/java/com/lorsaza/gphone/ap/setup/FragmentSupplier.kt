/*
 * Holds one Fragment and returns that same instance on every getValue call.
 */
package com.lorsaza.gphone.ap.setup

import androidx.fragment.app.Fragment
import unnamed.Lambda
import unnamed.Supplier

internal class FragmentSupplier(
    private val fragment: Fragment
) : Lambda(0), Supplier<Fragment> {

    override fun getValue(): Fragment {
        return fragment
    }
}
