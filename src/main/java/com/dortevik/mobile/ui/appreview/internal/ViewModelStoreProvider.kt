/*
 * Resolves the lazy owner when invoked and returns its ViewModelStore, which defers the owner
 * lookup until first use.
 */
package com.dortevik.mobile.ui.appreview.internal

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
