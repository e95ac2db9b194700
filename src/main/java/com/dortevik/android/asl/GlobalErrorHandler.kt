/*
 * Handles errors given to RxJava's global error hook according to their type. Undeliverable
 * wrappers are logged by their cause, and I/O and interruption errors are dropped. NullPointer,
 * IllegalArgument and IllegalState exceptions go to the current thread's uncaught exception
 * handler, and anything else is logged.
 */
package com.dortevik.android.asl

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.utils.ASLog
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import java.io.IOException
import java.net.SocketException

class GlobalErrorHandler<T : Throwable> : Consumer<T> {
    override fun accept(e: T) {
        when
        {
            e is UndeliverableException -> logError("Undeliverable exception received", e.cause)
            e is IOException || e is SocketException || e is InterruptedException ->
                // ignored
                return
            e is NullPointerException || e is IllegalArgumentException ->
            {
                // If the thread has no uncaught exception handler set, the ?. call does nothing
                // and the error is dropped.
                Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), e)
            }
            e is IllegalStateException ->
            {
                Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), e)
            }
            else -> logError("Undeliverable exception received, not sure what to do", e)
        }
    }

    /**
     * Writes the message to both ASLog and the logger manager.
     */
    private fun logError(message: String, error: Throwable?) {
        ASLog.e(message, error)
        (ServiceManager.getInstance().getManager("logger") as ILoggerManager).logCSLEventRuntimeWarning("$message: ${error?.message}")
    }
}
