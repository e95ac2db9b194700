package com.dortevik.android.asl.errorhandling.data

import com.dortevik.android.asl.base.api.UserLogoutException
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.network.exceptions.Network400Exception
import com.dortevik.android.asl.network.exceptions.Network401Exception
import com.dortevik.android.asl.network.exceptions.Network403Exception
import com.dortevik.android.asl.network.exceptions.Network404Exception
import com.dortevik.android.asl.network.exceptions.Network408Exception
import com.dortevik.android.asl.network.exceptions.Network413Exception
import com.dortevik.android.asl.network.exceptions.Network500Exception
import com.dortevik.android.asl.network.exceptions.Network503Exception
import com.dortevik.android.asl.network.exceptions.NetworkException
import retrofit2.HttpException
import java.io.IOException

/**
 * Maps an exception to the domain [Error] it stands for:
 * - the NetworkException family (thrown by WebApiExecuter) by its HTTP status class;
 * - a Retrofit [HttpException] (suspend services) by its status code;
 * - any [IOException] to [Error.IOError];
 * - [UserLogoutException] to [Error.LogoutError];
 * - anything else to [Error.GenericError].
 */
object ErrorFactory {

    @JvmStatic
    fun create(throwable: Throwable): Error = when (throwable) {
        is NetworkException -> fromNetworkException(throwable)
        is HttpException -> NetworkErrorFactory.create(throwable.code(), throwable.message())
        is IOException -> Error.IOError
        is UserLogoutException -> Error.LogoutError
        else -> Error.GenericError
    }

    private fun fromNetworkException(exception: NetworkException): Error {
        val message = exception.message
        val httpCode = when (exception) {
            is Network400Exception -> HttpErrorCodes.BadRequest.code
            is Network401Exception -> HttpErrorCodes.Unauthorised.code
            is Network403Exception -> HttpErrorCodes.Forbidden.code
            is Network404Exception -> HttpErrorCodes.NotFound.code
            is Network408Exception -> HttpErrorCodes.RequestTimeout.code
            is Network413Exception -> HttpErrorCodes.LargeFile.code
            is Network500Exception -> HttpErrorCodes.InternalServerError.code
            is Network503Exception -> HttpErrorCodes.ServiceUnavailable.code
            // The base class carries the server's own error code (or the HTTP code when the body
            // had none).
            else -> exception.errorCode
        }
        return NetworkErrorFactory.create(httpCode, message)
    }
}
