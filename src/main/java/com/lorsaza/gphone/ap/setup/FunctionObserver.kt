/*
 * Adapts a Transform into a LiveData Observer and passes each changed value to it.
 */
package com.lorsaza.gphone.ap.setup

import androidx.lifecycle.Observer
import unnamed.HolderProvider
import unnamed.Transform

internal class FunctionObserver(private val function: Transform<Any?, Unit>) : Observer<Any?>, HolderProvider {

    override fun getHolder(): Transform<*, *> = function

    /**
     * Equality and hash follow the wrapped function, so two wrappers around one function count as
     * the same observer.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is HolderProvider && function == other.holder
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.apply(value)
    }
}
