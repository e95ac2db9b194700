package com.dortevik.android.asl.network

import com.dortevik.android.asl.utils.ASLog
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Quiet close helpers for streams; null is accepted and a failing close is only logged.
 */
object StreamUtils {

    @JvmStatic
    fun closeInputStream(inputStream: InputStream?) {
        closeQuietly(inputStream)
    }

    @JvmStatic
    fun closeOutputStream(outputStream: OutputStream?) {
        closeQuietly(outputStream)
    }

    private fun closeQuietly(closeable: Closeable?) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (e: IOException) {
            ASLog.e("StreamUtils: unable to close stream", e)
        }
    }
}
