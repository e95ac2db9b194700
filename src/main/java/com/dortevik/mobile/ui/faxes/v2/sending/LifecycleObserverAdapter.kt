/*
 * Wraps a lambda as a LiveData Observer that forwards each value to it, and bases equality and
 * hash code on the wrapped function. Two adapters around the same function instance therefore
 * count as the same observer.
 */
package com.dortevik.mobile.ui.faxes.v2.sending

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class LifecycleObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            this.functionDelegate == other.functionDelegate
        } else {
            false
        }
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode() = functionDelegate.hashCode()
}
