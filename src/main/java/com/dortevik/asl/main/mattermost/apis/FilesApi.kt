package com.dortevik.asl.main.mattermost.apis

import com.dortevik.asl.main.mattermost.models.MMFileInfo
import com.dortevik.asl.main.mattermost.models.MMFileUploadResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface FilesApi {

    /**
     * Uploads one file part ("files") for a channel ("channel_id").
     */
    @Multipart
    @POST("files")
    fun uploadFile(
        @Part files: MultipartBody.Part,
        @Part channelId: MultipartBody.Part
    ): Call<MMFileUploadResponse>

    /**
     * The file's bytes; the call is run by hand, Retrofit's conversion is not used.
     */
    @GET("files/{file_id}")
    fun getFile(@Path("file_id") fileId: String): Call<Unit>

    @GET("files/{file_id}/thumbnail")
    fun getFileThumbnail(@Path("file_id") fileId: String): Call<Unit>

    @GET("files/{file_id}/info")
    fun getFileInfo(@Path("file_id") fileId: String): Call<MMFileInfo>
}
