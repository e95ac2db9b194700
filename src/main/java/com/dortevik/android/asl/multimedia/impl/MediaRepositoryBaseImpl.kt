/*
 * Runs a repository's web calls and records their failures as a WebError on a result object
 * supplied by the caller, rather than throwing. Subclasses of WebRequest implement call(), and
 * execute() runs it. On an IOException, execute() maps the provider's current connection error. On
 * a NetworkException, it sets UNABLE_CONNECTION, which the nested subclass replaces with the
 * code-based mapping from MessagingErrorHandler. The request types are inner classes because both
 * collaborators belong to the outer repository.
 */
package com.dortevik.android.asl.multimedia.impl

import com.dortevik.android.asl.multimedia.repository.MediaRepository
import com.dortevik.android.asl.multimedia.web.errors.WebError
import com.dortevik.android.asl.multimedia.web.results.BaseWebResult
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.utils.NetworkError

import java.io.IOException

internal abstract class MediaRepositoryBaseImpl(private val connectionErrorProvider: ConnectionErrorProvider,
                                                private val messagingErrorHandler: MessagingErrorHandler) : MediaRepository {
    protected abstract inner class WebRequest<T> {
        @Throws(IOException::class, NetworkException::class)
        protected abstract fun call(): T

        /**
         * Null means one of the two caught failures or a null from call(), and any other exception
         * propagates.
         */
        fun execute(result: BaseWebResult): T? {
            try {
                return call()
            } catch (ioException: IOException) {
                handleIOException(result, connectionErrorProvider.connectionError)
            } catch (networkException: NetworkException) {
                handleNetworkException(result, networkException)
            }
            return null
        }

        protected open fun handleNetworkException(result: BaseWebResult, exception: NetworkException) {
            result.webError = WebError.UNABLE_CONNECTION
        }

        private fun handleIOException(result: BaseWebResult, connectionError: NetworkError) {
            result.webError = getWebError(connectionError)
        }

        private fun getWebError(networkError: NetworkError): WebError {
            var webError = WebError.UNABLE_CONNECTION
            // For example, AIRPLANE_CONNECTION_ERROR gives AIRPLANE_CONNECTION, and any unmatched
            // value keeps UNABLE_CONNECTION.
            if (networkError == NetworkError.NO_NETWORK_CONNECTION_ERROR) webError = WebError.NO_NETWORK_CONNECTION else if (networkError == NetworkError.AIRPLANE_CONNECTION_ERROR) webError = WebError.AIRPLANE_CONNECTION
            return webError
        }
    }

    protected abstract inner class KazooWebRequest<T> : WebRequest<T>() {
        override fun handleNetworkException(result: BaseWebResult, exception: NetworkException) {
            result.webError = messagingErrorHandler.handleNetworkErrorCode(exception.errorCode)
        }
    }
}
