/*
 * Returns the view model store of the lazily held owner, and the first call forces that owner to
 * resolve.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.Lazy

class ViewModelsStoreLambda(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
