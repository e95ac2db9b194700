/*
 * Declares the Retrofit endpoints for media. A PUT sends media metadata, POSTs upload the main or
 * thumbnail file under a media ID, streaming GETs download them, and a DELETE removes the media.
 * Every path is built from the companion constants relative to the Retrofit base URL, with the ID
 * filled into the path template and the local number sent as a query parameter. Each request sends
 * Accept-Encoding identity, asking the server not to compress the response.
 */
package com.dortevik.android.asl.multimedia.impl.webapi

import com.dortevik.android.asl.models.webapi.KazooMediaData
import com.dortevik.android.asl.models.webapi.KazooUploadMediaModel

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

internal interface MultimediaAPI {

    /**
     * This is a PUT to the collection path with no ID, and the returned body carries the media ID
     * read by the data source.
     */
    @Headers("Accept-Encoding:identity")
    @PUT(OOMA_MEDIA)
    suspend fun uploadMediaDataToKazoo(@Body mediaModel: KazooUploadMediaModel): KazooMediaData

    @Headers("Accept-Encoding:identity")
    @POST(UPLOAD_MEDIA_FILE_TO_KAZOO)
    suspend fun uploadMediaFileToKazoo(@Path(MEDIA_ID) mediaId: String, @Query(LOCAL_NUMBER) localNumber: String,
                                       @Body file: RequestBody): ResponseBody

    /**
     * This uses the same path as the thumbnail download, and only the HTTP method differs: POST
     * here and GET below.
     */
    @Headers("Accept-Encoding:identity")
    @POST(UPLOAD_THUMBNAIL_FILE_TO_KAZOO)
    suspend fun uploadThumbnailFileToKazoo(@Path(MEDIA_ID) mediaId: String, @Query(LOCAL_NUMBER) localNumber: String,
                                           @Body file: RequestBody): ResponseBody
    /**
     * Downloads the media file
     * @param mediaId - media ID
     * @param localNumber - Local Number
     * @return ResponseBody
     */
    @Headers("Accept-Encoding:identity")
    @GET(DOWNLOAD_MEDIA_FILE_FROM_KAZOO)
    @Streaming
    suspend fun downloadMediaFileFromKazoo(@Path(MEDIA_ID) mediaId: String, @Query(LOCAL_NUMBER) localNumber: String?): ResponseBody


    /**
     * Downloads the thumbnail file
     * @param mediaId - media ID
     * @param localNumber - Local Number
     * @return ResponseBody
     */
    @Headers("Accept-Encoding:identity")
    @GET(DOWNLOAD_THUMBNAIL_FILE_FROM_KAZOO)
    @Streaming
    suspend fun downloadThumbnailFileFromKazoo(@Path(MEDIA_ID) mediaId: String, @Query(LOCAL_NUMBER) localNumber: String?): ResponseBody

    @Headers("Accept-Encoding:identity")
    @DELETE(OOMA_MEDIA_ID)
    suspend fun deleteMediaFromKazoo(@Path(MEDIA_ID) mediaId: String, @Query(LOCAL_NUMBER) localNumber: String?): ResponseBody

    private companion object {
        const val MEDIA_ID = "media_id"
        const val LOCAL_NUMBER = "localNumber"
        const val MESSAGING = "messaging"
        const val OOMA_MEDIA = "${MESSAGING}/ooma_media"
        const val OOMA_MEDIA_ID = "${OOMA_MEDIA}/{${MEDIA_ID}}"
        /**
         * The main upload shares the exact path of the delete endpoint and differs only by HTTP
         * method.
         */
        const val UPLOAD_MEDIA_FILE_TO_KAZOO = "${OOMA_MEDIA_ID}"
        const val UPLOAD_THUMBNAIL_FILE_TO_KAZOO = "${OOMA_MEDIA_ID}/thumb"
        const val DOWNLOAD_MEDIA_FILE_FROM_KAZOO = "${OOMA_MEDIA_ID}/raw"
        const val DOWNLOAD_THUMBNAIL_FILE_FROM_KAZOO = "${OOMA_MEDIA_ID}/thumb"
    }
}
