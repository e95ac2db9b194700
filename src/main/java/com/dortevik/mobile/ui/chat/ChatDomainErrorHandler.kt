package com.dortevik.mobile.ui.chat

/**
 * Implemented by the activities that host chat screens. DomainErrorHandlerCommon calls it when a
 * chat request fails because chat is not available for this user, so the host can close itself.
 */
interface ChatDomainErrorHandler {
    fun onChatUnavaliableError()
}
