package com.dortevik.android.asl.errorhandling.domain

import com.dortevik.android.asl.network.exceptions.NetworkException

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

/**
 * Retrieves the error associated with the current [Result], if any.
 *
 * @receiver The [Result] instance.
 * @return The error associated with the result, or null if no error is found.
 */
internal fun Result<*>.getError(): Error? {
    // A Success whose data is null counts as an error (IncorrectDataError), not as a success.
    return if (this is Result.Failure) this.error else if (this is Result.Success && this.data == null) Error.IncorrectDataError else null
}

/**
 * Retrieves the first error found in the list of [Result]s, if any.
 *
 * @receiver The list of [Result]s.
 * @return The first error found in the list of results, or null if no error is found.
 */
internal fun List<Result<*>>.getErrors(): Error? {
    // Results are checked in list order and the first error wins; an empty list gives null.
    forEach { result ->
        val error: Error? = result.getError()
        if (error != null) return error
    }
    return null
}

/**
 * Converts a [NetworkError] to an instance of [NetworkException] using [NetworkExceptionFactory].
 *
 * @receiver The [NetworkError] instance.
 * @return The corresponding [NetworkException].
 */
internal fun NetworkError.toException(): NetworkException = NetworkExceptionFactory().create(this)

/**
 * Call form of [List.getErrors] used as `getErrors(listOf(...))`.
 */
@JvmName("getErrorsOf")
internal fun getErrors(results: List<Result<*>>): Error? = results.getErrors()

/**
 * Call form of [NetworkError.toException] used as `toException(error)`.
 */
@JvmName("toExceptionOf")
internal fun toException(error: NetworkError): NetworkException = error.toException()
