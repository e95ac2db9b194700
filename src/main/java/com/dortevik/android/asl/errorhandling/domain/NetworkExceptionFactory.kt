package com.dortevik.android.asl.errorhandling.domain

import com.dortevik.android.asl.network.exceptions.Network400Exception
import com.dortevik.android.asl.network.exceptions.Network401Exception
import com.dortevik.android.asl.network.exceptions.Network403Exception
import com.dortevik.android.asl.network.exceptions.Network404Exception
import com.dortevik.android.asl.network.exceptions.Network408Exception
import com.dortevik.android.asl.network.exceptions.Network413Exception
import com.dortevik.android.asl.network.exceptions.Network500Exception
import com.dortevik.android.asl.network.exceptions.Network503Exception
import com.dortevik.android.asl.network.exceptions.NetworkException

/**
 * Factory class for creating instances of [NetworkException] based on the provided [NetworkError].
 */
internal class NetworkExceptionFactory {

    /**
     * Creates an instance of [NetworkException] based on the provided [NetworkError].
     *
     * @param error The [NetworkError] from which to create the exception.
     * @return An instance of [NetworkException] corresponding to the provided error.
     */
    fun create(error: NetworkError): NetworkException = when (error) {
        is NetworkError.BadRequest -> Network400Exception(error.message)
        is NetworkError.Unauthorised -> Network401Exception(error.message)
        is NetworkError.Forbidden -> Network403Exception(error.message)
        is NetworkError.NotFound -> Network404Exception(error.message)
        is NetworkError.RequestTimeout -> Network408Exception(error.message)
        is NetworkError.TooManyRequests -> NetworkException(error.message)
        is NetworkError.InternalServerError -> Network500Exception(error.message)
        is NetworkError.ServiceUnavailable -> Network503Exception(error.message)
        is NetworkError.LargeFile -> Network413Exception(error.message)
        is NetworkError.OtherNetworkError -> NetworkException(error.code, error.message)
    }
}
