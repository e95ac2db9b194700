/*
 * Sends one fax per call on the IO dispatcher. It merges the optional cover page with the
 * attachments through the fax files data source and builds the sender and receiver description. It
 * then PUTs both parts through FaxesRepository's shared FaxesApi. Any exception becomes a Failure;
 * success means only that the request returned without throwing.
 */
package com.dortevik.android.asl.faxes.v2.data

import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.faxes.v2.apis.FaxFilesDataSource
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxBoxDomainModel
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.AttachedFile
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.Sender
import com.dortevik.android.asl.faxes.v2.managers.SendFaxRepository
import com.dortevik.android.asl.models.AccountModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Sends a fax through Kazoo: the cover page and attachments are merged into one PDF and sent with
 * a JSON description of sender and receiver as one multipart/mixed request.
 */
class KazooSendFaxRepository(
    private val faxFilesDataSource: FaxFilesDataSource,
    private val faxesRepository: FaxesRepository
) : SendFaxRepository {

    override suspend fun sendFax(
        account: AccountModel,
        faxBox: FaxBoxDomainModel,
        sender: Sender,
        receiverName: String,
        receiverFax: String,
        coverPage: File?,
        files: List<AttachedFile>
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        val accountId = account.accountId
        // A missing or empty account id fails with LogoutError before any file work.
        if (accountId.isNullOrEmpty()) return@withContext Result.Failure(Error.LogoutError)
        try {
            val faxFile = faxFilesDataSource.mergeFiles(coverPage, files)
            // The sender's active fax number is sent as the sender phone.
            val description = faxFilesDataSource.createFaxDescription(
                senderName = sender.name,
                senderPhone = sender.activeFaxNumber,
                receiverName = receiverName,
                receiverPhone = receiverFax
            )
            // Part order follows FaxesApi.sendFax: the description first, then the PDF.
            val body = MultipartBody.Builder()
                .setType(MultipartBody.MIXED)
                .addPart(description.asRequestBody(JSON))
                .addPart(faxFile.asRequestBody(PDF))
                .build()
            // The response body is not read; returning without an exception counts as sent.
            faxesRepository.api.sendFax(accountId, body)
            Result.Success(true)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    companion object {
        private val JSON = "application/json".toMediaType()
        private val PDF = "application/pdf".toMediaType()
    }
}
