/*
 * Wraps an owner-producing function, so each call runs it again without caching the result.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelsOwnerLambda(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
