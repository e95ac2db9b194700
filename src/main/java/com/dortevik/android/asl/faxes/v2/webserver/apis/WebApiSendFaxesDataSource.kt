package com.dortevik.android.asl.faxes.v2.webserver.apis

import com.dortevik.android.asl.faxes.v2.webserver.requests.models.AccessTokenResponse
import java.io.File

/**
 * Sends a fax file through the fax web API.
 */
interface WebApiSendFaxesDataSource {

    /**
     * status is the HTTP-like result code (200 when sent); error explains a failure.
     */
    data class SendFaxResult(val status: Int, val error: String?)

    suspend fun sendFax(
        accessToken: AccessTokenResponse,
        senderNumber: String,
        receiverNumber: String,
        faxFile: File
    ): SendFaxResult
}
