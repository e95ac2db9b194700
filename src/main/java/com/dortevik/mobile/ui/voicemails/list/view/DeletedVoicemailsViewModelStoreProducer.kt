/*
 * Lazily yields the owner's view model store, forcing the Lazy owner only when invoked.
 */
package com.dortevik.mobile.ui.voicemails.list.view

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class DeletedVoicemailsViewModelStoreProducer(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
