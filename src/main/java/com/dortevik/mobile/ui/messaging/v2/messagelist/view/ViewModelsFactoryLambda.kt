/*
 * Supplies the ViewModelProvider.Factory for a view model as a function object. It uses the lazily
 * resolved owner's default factory, or the fragment's own default factory when the owner has none.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

class ViewModelsFactoryLambda(
        private val fragment: Fragment,
        private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {

    /**
     * Reading the Lazy value resolves the owner on the first call.
     */
    override fun invoke(): ViewModelProvider.Factory =
            ownerDelegate.value.let { owner ->
                return@let (owner as? HasDefaultViewModelProviderFactory)
                        ?.defaultViewModelProviderFactory
                        ?: fragment.defaultViewModelProviderFactory
            }
}
