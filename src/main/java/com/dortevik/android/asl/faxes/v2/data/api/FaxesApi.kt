/*
 * Declares the Retrofit endpoints for fax boxes and faxes. Paths are built from the companion
 * constants, so the folder and fax id placeholders always match the @Path names.
 */
package com.dortevik.android.asl.faxes.v2.data.api

import com.dortevik.android.asl.base.api.ACCOUNT_ID
import com.dortevik.android.asl.base.api.CREATED_FROM
import com.dortevik.android.asl.base.api.CREATED_TO
import com.dortevik.android.asl.faxes.v2.data.api.models.FaxBoxesResponse
import com.dortevik.android.asl.faxes.v2.data.api.models.FaxesResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Kazoo fax boxes and faxes. folder is "inbox" (received) or "outbox" (sent).
 */
interface FaxesApi {

    companion object {
        private const val FOLDER = "folder"
        private const val FAX_ID = "fax_id"
        /**
         * FAX extends this path, so listing, download and delete share the account and folder
         * placeholders.
         */
        private const val FAXES_FOLDER = "accounts/{$ACCOUNT_ID}/faxes/{$FOLDER}"
        private const val FAX = "$FAXES_FOLDER/{$FAX_ID}"
        private const val FILTER_FAX_BOX_ID = "filter_faxbox_id"
    }

    @GET("accounts/{$ACCOUNT_ID}/faxboxes")
    suspend fun getFaxBoxes(@Path(ACCOUNT_ID) accountId: String): FaxBoxesResponse

    @GET(FAXES_FOLDER)
    suspend fun getFaxes(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(FOLDER) folder: String,
        @Query(FILTER_FAX_BOX_ID) faxBoxId: String?,
        @Query(CREATED_FROM) createdFrom: Long?,
        @Query(CREATED_TO) createdTo: Long?
    ): FaxesResponse

    @Streaming
    @GET("$FAX/attachment")
    suspend fun getFaxFile(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(FOLDER) folder: String,
        @Path(FAX_ID) faxId: String
    ): ResponseBody

    /**
     * FaxesRepository ignores the returned body; only a thrown exception marks failure.
     */
    @DELETE(FAX)
    suspend fun deleteFax(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(FOLDER) folder: String,
        @Path(FAX_ID) faxId: String
    ): ResponseBody

    /**
     * An outgoing fax as multipart/mixed: the JSON description, then the PDF document.
     */
    @PUT("accounts/{$ACCOUNT_ID}/faxes/outgoing")
    suspend fun sendFax(
        @Path(ACCOUNT_ID) accountId: String,
        @Body body: MultipartBody
    ): ResponseBody
}
