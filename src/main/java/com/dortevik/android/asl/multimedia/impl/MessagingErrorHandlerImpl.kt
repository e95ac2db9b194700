/*
 * Passes each error code straight to the injected IMessagingBridge and returns its WebError
 * unchanged.
 */
package com.dortevik.android.asl.multimedia.impl

import com.dortevik.android.asl.managers.interfaces.IMessagingBridge
import com.dortevik.android.asl.multimedia.web.errors.WebError

class MessagingErrorHandlerImpl(private val msgBridge: IMessagingBridge
) : MessagingErrorHandler {

    override fun handleNetworkErrorCode(code: Int): WebError {
        return msgBridge.handleNetworkErrorCode(code)
    }
}
