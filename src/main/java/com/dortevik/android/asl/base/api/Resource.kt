package com.dortevik.android.asl.base.api

/**
 * The result of a request: its status, the data (which an error or loading state may also carry)
 * and an error message.
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {

    val isSuccess: Boolean
        get() = status == Status.SUCCESS

    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> error(message: String?, data: T?): Resource<T> = Resource(Status.ERROR, data, message)

        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null)
    }
}
