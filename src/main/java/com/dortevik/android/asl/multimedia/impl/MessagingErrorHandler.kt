/*
 * Maps a numeric error code from a NetworkException to a WebError.
 */
package com.dortevik.android.asl.multimedia.impl

import com.dortevik.android.asl.multimedia.web.errors.WebError

interface MessagingErrorHandler {
    fun handleNetworkErrorCode(code: Int): WebError
}
