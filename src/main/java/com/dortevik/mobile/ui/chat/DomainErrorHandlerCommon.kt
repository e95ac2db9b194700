package com.dortevik.mobile.ui.chat

import androidx.fragment.app.Fragment
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result

/**
 * Handles the chat domain errors that every chat screen treats the same way. At present that is
 * the unavailable-feature error, which is passed to the host activity when it is a
 * [ChatDomainErrorHandler]. Returns true when the error was taken care of here, so the caller
 * shows nothing more; false leaves the error to the caller.
 */
class DomainErrorHandlerCommon(private val fragment: Fragment) {

    fun processDomainError(result: Result.Failure<*>): Boolean = processDomainError(result.error)

    fun processDomainError(error: Error): Boolean {
        return when (error) {
            Error.UnavailableFeatureError -> {
                val handler = fragment.activity as? ChatDomainErrorHandler ?: return false
                handler.onChatUnavaliableError()
                true
            }
            else -> false
        }
    }
}
