/*
 * A transition action that only casts its input to Transition and otherwise does nothing.
 */
package com.lorsaza.gphone.ap.setup

import android.transition.Transition
import unnamed.Lambda
import unnamed.Transform

internal object NoOpTransitionAction : Lambda(1), Transform<Any?, Unit> {
    override fun apply(input: Any?) {
        val transition = input as Transition
    }
}
