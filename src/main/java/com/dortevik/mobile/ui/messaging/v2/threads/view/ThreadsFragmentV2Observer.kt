/*
 * Calls the wrapped lambda with each value delivered to onChanged. Equality and hashing both come
 * from the wrapped function, so two wrappers built around the same lambda count as the same
 * observer.
 */
package com.dortevik.mobile.ui.messaging.v2.threads.view

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Adapts a Kotlin function to a LiveData Observer, comparing by the wrapped function.
private class ThreadsFragmentV2Observer<T>(
    private val function: (T) -> Unit,
) : Observer<T>,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> =
        function

    override fun onChanged(value: T) {
        function.invoke(value)
    }

    /**
     * Equal to any object that is both an Observer and a FunctionAdapter with the same delegate,
     * whatever its concrete class.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter &&
            functionDelegate == other.functionDelegate

    /**
     * Hashes the delegate, so wrappers that are equal also hash alike.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
