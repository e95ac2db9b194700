package com.dortevik.android.asl.errorhandling.domain

/**
 * Outcome of a domain operation. [Success] may carry no data (for example `Result<Void>` or
 * `Result<Unit>`); [Failure] always carries an [Error] and may keep the last known data as [Failure.cachedData], such as
 * a locally stored model returned when the web request failed.
 */
sealed class Result<out T> {

    class Success<out T> @JvmOverloads constructor(val data: T? = null) : Result<T>() {
        override fun toString(): String = "Success(data=$data)"
    }

    class Failure<out T> @JvmOverloads constructor(val error: Error, val cachedData: T? = null) : Result<T>() {
        override fun toString(): String = "Failure(error=$error, cachedData=$cachedData)"
    }
}
