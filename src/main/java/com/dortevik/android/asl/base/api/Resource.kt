package com.dortevik.android.asl.base.api

/**
 * A value together with the state of the request that produced it.
 *
 * [data] is only meaningful when [status] is [Status.SUCCESS]; error and loading resources may
 * carry null there even when `T` is a non-null type, so read it only after checking the status.
 * [message] describes the error, if any.
 */
class Resource<out T>(val status: Status, val data: T, val message: String?) {

    val isSuccess: Boolean
        get() = status == Status.SUCCESS

    override fun toString(): String = "Resource(status=$status, data=$data, message=$message)"

    companion object {
        @JvmStatic
        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data, null)

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> error(message: String?, data: T?): Resource<T> = Resource(Status.ERROR, data as T, message)

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data as T, null)
    }
}
