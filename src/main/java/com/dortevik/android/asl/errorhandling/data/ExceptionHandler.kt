package com.dortevik.android.asl.errorhandling.data

import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.utils.ASLog

/**
 * Entry point for turning a caught exception into a domain [Error]: logs it and maps it with
 * [ErrorFactory].
 */
object ExceptionHandler {

    @JvmStatic
    fun handle(throwable: Throwable): Error {
        val error = ErrorFactory.create(throwable)
        ASLog.w("ExceptionHandler: ${throwable.javaClass.simpleName} (${throwable.message}) -> $error")
        return error
    }
}
