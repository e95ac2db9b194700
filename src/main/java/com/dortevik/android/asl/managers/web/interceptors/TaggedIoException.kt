package com.dortevik.android.asl.managers.web.interceptors

import java.io.IOException

/**
 * Carries an [IOException] thrown while a request was in flight together with the id
 * [LoggerInterceptor] gave that request, so the failure can be logged against it.
 */
class TaggedIoException(val original: IOException, val requestId: Long) :
    IOException(original.message, original)
