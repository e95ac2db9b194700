/*
 * Sends a fax through the web API in three ordered steps: it signs in with the account's login,
 * password and extension to get an access token, then merges the optional cover page and the
 * attached files into one file, and then uploads that file from the sender's active fax number to
 * the receiver. Sign-in exceptions and non-200 upload statuses are both mapped by ExceptionHandler
 * into Result.Failure, so callers get one result type.
 */
package com.dortevik.android.asl.faxes.v2.webserver.repository

import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.faxes.v2.apis.FaxFilesDataSource
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxBoxDomainModel
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.AttachedFile
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.Sender
import com.dortevik.android.asl.faxes.v2.managers.SendFaxRepository
import com.dortevik.android.asl.faxes.v2.webserver.apis.AuthDataSource
import com.dortevik.android.asl.faxes.v2.webserver.apis.WebApiSendFaxesDataSource
import com.dortevik.android.asl.faxes.v2.webserver.requests.models.AccessTokenResponse
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.network.exceptions.NetworkException
import java.io.File

class WebApiSendFaxesRepository(
    private val faxFilesDataSource: FaxFilesDataSource,
    private val faxesDataSourceWebApi: WebApiSendFaxesDataSource,
    private val authDataSource: AuthDataSource
) : SendFaxRepository {

    override suspend fun sendFax(
        account: AccountModel,
        faxBox: FaxBoxDomainModel,
        sender: Sender,
        receiverName: String,
        receiverFax: String,
        coverPage: File?,
        files: List<AttachedFile>
    ): Result<Boolean> {

        val token = requestToken(account)
        return when (token) {
            is Result.Success -> if (token.data != null) {
                val activeFaxNumber = sender.activeFaxNumber
                // Merging runs only after a usable token exists, so a failed sign-in never touches
                // the files.
                val faxFile = faxFilesDataSource.mergeFiles(coverPage, files)

                sendFax(token.data, activeFaxNumber, receiverFax, faxFile)
            } else {
                Result.Failure(Error.IncorrectDataError)
            }

            is Result.Failure -> {
                // The error is rewrapped because a Result of AccessTokenResponse cannot be
                // returned as a Result of Boolean.
                Result.Failure(token.error)
            }
        }
    }

    private suspend fun requestToken(account: AccountModel): Result<AccessTokenResponse> {
        return try {
            Result.Success(
                authDataSource.getAccessToken(
                    account.login,
                    account.password,
                    account.extension
                )
            )
        } catch (th: Exception) {
            // Any Exception thrown during sign-in becomes an Error value here instead of
            // propagating to the caller.
            val error = ExceptionHandler.handle(th)
            Result.Failure(error)
        }
    }

    private suspend fun sendFax(
        accessToken: AccessTokenResponse,
        senderNumber: String,
        receiverNumber: String,
        faxFile: File
    ): Result<Boolean> {

        val result = faxesDataSourceWebApi.sendFax(
            accessToken,
            senderNumber,
            receiverNumber,
            faxFile
        )

        // Only exactly 200 counts as sent; for example, 201 or 204 still takes the failure branch.
        return if (result.status == 200) {
            Result.Success(true)
        } else {
            // Status and error text are wrapped in NetworkException so that server-reported
            // failures pass through the same ExceptionHandler mapping as thrown ones.
            Result.Failure(ExceptionHandler.handle(NetworkException(result.status, result.error)))
        }

    }

}
