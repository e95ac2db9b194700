/*
 * Wraps the Mattermost REST endpoints and one websocket connection for the chat feature, all over
 * a single OkHttpClient built from the given interceptors. Each REST method blocks the calling
 * thread with a Retrofit execute(), logs failures and turns them into a fallback value: null, an
 * empty list, an empty model, false or a sentinel count. The websocket bridge answers each ping
 * tick by sending a user-status request tagged with a fresh sequence id. Incoming messages are
 * parsed with Gson and either matched, under a lock on the manager, against the id of the latest
 * status request, or routed by event type to the EventListener. Media downloads skip Retrofit's
 * response handling and re-execute the call's request on the shared client to get the raw bytes.
 */
package com.dortevik.android.asl.chat.repository.web

import android.webkit.MimeTypeMap

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.chat.data.MattermostChannelCreationRepositoryImpl
import com.dortevik.android.asl.chat.data.models.NewChatChannelDomainModel
import com.dortevik.android.asl.chat.models.web.MattermostCurrentUserCredentials
import com.dortevik.android.asl.chat.models.web.MattermostMediaFileApiModel
import com.dortevik.android.asl.chat.models.web.MattermostMediaInfoApiModel
import com.dortevik.android.asl.chat.models.web.MattermostWebSocketEventApiModel
import com.dortevik.android.asl.chat.repository.MattermostChannelCreationRepository
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.CollectionUtils
import com.dortevik.android.asl.v2.framework.WebSocketWrapper
import com.dortevik.asl.main.mattermost.apis.ChannelsApi
import com.dortevik.asl.main.mattermost.apis.FilesApi
import com.dortevik.asl.main.mattermost.apis.PostsApi
import com.dortevik.asl.main.mattermost.apis.StatusApi
import com.dortevik.asl.main.mattermost.apis.TeamsApi
import com.dortevik.asl.main.mattermost.apis.UsersApi
import com.dortevik.asl.main.mattermost.infrastructure.ApiClient
import com.dortevik.asl.main.mattermost.models.MMChannel
import com.dortevik.asl.main.mattermost.models.MMChannelMember
import com.dortevik.asl.main.mattermost.models.MMChannelWithTeamData
import com.dortevik.asl.main.mattermost.models.MMInlineObject15
import com.dortevik.asl.main.mattermost.models.MMInlineObject56
import com.dortevik.asl.main.mattermost.models.MMInlineObject58
import com.dortevik.asl.main.mattermost.models.MMPost
import com.dortevik.asl.main.mattermost.models.MMPostList
import com.dortevik.asl.main.mattermost.models.MMTeam
import com.dortevik.asl.main.mattermost.models.MMUser

import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URLConnection

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import okio.BufferedSink

/**
 * Client of the Mattermost web API and of the Mattermost websocket.
 */
class MattermostWebApiManager(
    interceptors: Array<Interceptor>,
    eventListener: EventListener,
) {
    companion object {
        /**
         * Passed to WebSocketWrapper as its ping interval, together with a bridge whose
         * performPingAction sends a status request rather than a bare ping.
         */
        const val WEBSOCKET_PING_INTERVAL_MS = 60_000L
        /**
         * Action name placed in every WebSocketRequest; the reply is recognised by the seq sent
         * with it, not by this name.
         */
        const val WEBSOCKET_PING_ACTION = "get_statuses"

        /**
         * Returned by getChannelUnreadCount whenever the count could not be read, so callers
         * compare against it to tell failure from a real count.
         */
        const val UNREAD_COUNT_INVALID = -1L

        // Request body that reports no content length
        @JvmStatic
        @JvmName("create")
        fun ByteArray.createRequestBodyNoContentLength(): RequestBody = object : RequestBody() {
            // A null content type means OkHttp's multipart writer emits no Content-Type header for
            // the part built from this body.
            override fun contentType(): MediaType? = null

            // -1 tells OkHttp the length is unknown, so a MultipartBody containing this part also
            // reports an unknown length.
            override fun contentLength(): Long = -1L

            // Writes the receiver array as it is and does not consume it, so the body can be
            // written again if OkHttp repeats the request.
            override fun writeTo(sink: BufferedSink) {
                sink.write(this@createRequestBodyNoContentLength)
            }
        }
    }

    /**
     * Supplies the base REST URL (chatUrl) and the websocket URL (chatWebsocketUrl).
     */
    private val di = ApiServiceDI()

    private val gson: Gson = Gson()

    /**
     * The same client serves the Retrofit services, the websocket and the direct media downloads,
     * so the supplied interceptors apply to all three.
     */
    private val okHttpClient: OkHttpClient = WebAPIHelper.instance.getOkHttpClient(interceptors)
    private val apiClient = ApiClient(baseUrl = di.chatUrl, okHttpClient = okHttpClient)

    /**
     * Each service proxy is created on first use; Kotlin's default lazy is synchronized, so
     * concurrent first calls share one instance.
     */
    private val usersApi by lazy { apiClient.createService(UsersApi::class.java) }
    private val statusApi by lazy { apiClient.createService(StatusApi::class.java) }
    private val teamsApi by lazy { apiClient.createService(TeamsApi::class.java) }
    private val channelApi by lazy { apiClient.createService(ChannelsApi::class.java) }
    private val postsApi by lazy { apiClient.createService(PostsApi::class.java) }
    private val filesApi by lazy { apiClient.createService(FilesApi::class.java) }
    /**
     * Channel creation is delegated to a repository built on the same apiClient, so it uses the
     * same base URL and interceptors.
     */
    private val createChannelRepo: MattermostChannelCreationRepository =
        MattermostChannelCreationRepositoryImpl(apiClient)

    // TODO Web: analyze how many times we use synchronized statement and consider using ReentrantLock
    // instead of synchronizing on class instance itself

    interface EventListener {
        // Every callback receives the channel id taken from the parsed event, which is null when
        // the event carries none.
        fun onChannelUpdated(channelId: String?)
        fun onPostsUpdated(channelId: String?)
        fun onChannelDeleted(channelId: String?)
        fun onChannelViewed(channelId: String?)
        // Receives a fresh map built from the status reply, with every value converted to a
        // String.
        fun onUserStatus(userStatus: Map<String, String>)
    }

    /**
     * Gson serialises this as an object with "action" and "seq" keys; seq carries the id the
     * server echoes in its reply.
     */
    private data class WebSocketRequest(
        @SerializedName("action")
        val action: String,

        @SerializedName("seq")
        val requestId: Long,
    )

    /**
     * Declared after gson, di and okHttpClient because property initialisers run in declaration
     * order and this constructor call uses them.
     */
    private val webSocket = WebSocketWrapper(
        okHttpClient,
        di.chatWebsocketUrl,
        WEBSOCKET_PING_INTERVAL_MS,
        object : WebSocketWrapper.ClientBridge {
            override fun onMessage(webSocket: WebSocketWrapper, message: String) {
                // A malformed message yields null here, and Gson can also return null for an empty
                // message; both cases end at the null check below.
                val event = try {
                    gson.fromJson(message, MattermostWebSocketEventApiModel::class.java)
                } catch (e: JsonSyntaxException) {
                    ASLog.e("Mattermost, webSocket onMessage parsing exception: ${e.message}")
                    null
                }

                ASLog.d("Mattermost, webSocket onMessage: $message")
                if (event == null) {
                    ASLog.w("Mattermost, webSocket onMessage Could not parse event")
                    return
                }

                // Reads the pending status-request id under the same lock that
                // requestUserStatus(requestId) writes it under. isReply is given that id; any
                // other message takes the type-based branch.
                val isUserStatusEvent = synchronized(this@MattermostWebApiManager) {
                    event.isReply(webSocketUserStatusRequestId)
                }
                if (isUserStatusEvent) {
                    val data = event.data
                    if (data == null) {
                        ASLog.w("Mattermost, webSocket onMessage, user status event with null data, ignoring")
                    } else {
                        ASLog.d("Mattermost, webSocket unUserStatus")
                        // Copies each data entry into a String map by calling toString on its
                        // value, so the listener never holds the event's own data object.
                        val userStatusMap = mutableMapOf<String, String>().apply {
                            data.forEach { entry ->
                                put(entry.key, entry.value.toString())
                            }
                        }
                        eventListener.onUserStatus(userStatusMap)
                    }
                } else {
                    val type = event.type
                    ASLog.d("Mattermost, webSocket onMessage type $type")
                    // channel_created, channel_updated and group_added all map to
                    // onChannelUpdated, and the three post events map to onPostsUpdated. Any other
                    // type is only logged.
                    when (type) {
                        "channel_viewed" -> eventListener.onChannelViewed(event.channelId)
                        "channel_created" -> eventListener.onChannelUpdated(event.channelId)
                        "channel_deleted" -> eventListener.onChannelDeleted(event.channelId)
                        "channel_updated" -> eventListener.onChannelUpdated(event.channelId)
                        "group_added" -> eventListener.onChannelUpdated(event.channelId)
                        "post_edited" -> eventListener.onPostsUpdated(event.channelId)
                        "posted" -> eventListener.onPostsUpdated(event.channelId)
                        "post_deleted" -> eventListener.onPostsUpdated(event.channelId)
                        else -> {
                            ASLog.w("Mattermost, webSocket onMessage Unrecognized type, ignoring")
                        }
                    }
                }
            }

            /**
             * Called by WebSocketWrapper for each ping; the status request doubles as the
             * keep-alive.
             */
            override fun performPingAction() {
                this@MattermostWebApiManager.pingWebSocket()
            }
        }
    )

    /**
     * Has to be called before any event reaches the listener or any status request can be
     * delivered.
     */
    fun connectToWebSocket() {
        webSocket.start()
    }

    fun disconnectWebSocket() {
        webSocket.stop()
    }

    /**
     * The response is ignored and every Throwable is logged, so registration failures never reach
     * the caller.
     */
    fun registerDevice(devId: String) {
        try {
            usersApi.attachDeviceId(MMInlineObject15(devId)).execute()
        } catch (throwable: Throwable) {
            ASLog.e("Mattermost Error $throwable", throwable)
        }
    }

    /**
     * Last sequence id handed out; advanced only by the public requestUserStatus.
     */
    private var webSocketRequestId: Long = 0
    /**
     * Sequence id of the most recent status request; -1 before the first request.
     */
    private var webSocketUserStatusRequestId = -1L

    private fun pingWebSocket() {
        ASLog.d("Mattermost, ping web socket")
        requestUserStatus()
    }

    /**
     * Advances the sequence id before sending, e.g. 0 becomes 1 on the first call. When the next
     * value would equal Long.MAX_VALUE it wraps to 0, so from MAX_VALUE - 1 the next id is 0 and
     * MAX_VALUE itself is never sent.
     */
    fun requestUserStatus() {
        var nextRequestId = this.webSocketRequestId + 1
        if ((nextRequestId) == java.lang.Long.MAX_VALUE) {
            nextRequestId = 0
        }
        this.webSocketRequestId = nextRequestId
        requestUserStatus(nextRequestId)
    }

    /**
     * Stores the pending id before sending, so a reply that arrives quickly is already matched as
     * a status reply.
     */
    private fun requestUserStatus(requestId: Long) {
        synchronized(this@MattermostWebApiManager) {
            this.webSocketUserStatusRequestId = requestId
        }

        // The seq is read from webSocketRequestId, which the public overload has just set to the
        // same value as requestId.
        val action = WebSocketRequest(WEBSOCKET_PING_ACTION, this.webSocketRequestId)
        val data: String = gson.toJson(action)

        this.webSocket.sendData(data)
    }

    /**
     * Returns null both when the call throws and when the response has no body, which Retrofit
     * gives for a non-2xx status.
     */
    fun getUserData(userId: String): MMUser? {
        val call = usersApi.getUser(userId)
        var user: MMUser? = null
        try {
            val response = call.execute()
            ASLog.d("Mattermost Obtained user $response body ${response.body()}")
            user = response.body()
        } catch (throwable: Throwable) {
            ASLog.e("Mattermost Error $throwable", throwable)
        }

        return user
    }

    /**
     * Requests only page 1 with 10 per page; later pages are not fetched. A failure or missing
     * body returns an empty list.
     */
    fun getAllTeams(): List<MMTeam> {
        val teams = try {
            teamsApi.getAllTeams(1, 10, true, false).execute().body()
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
            null
        } ?: return mutableListOf<MMTeam>()

        return teams
    }

    /**
     * A failed call or missing body returns an empty list, so callers cannot tell an error from a
     * user with no teams.
     */
    fun getTeamsForUser(userId: String): List<MMTeam> {
        val teams = try {
            teamsApi.getTeamsForUser(userId).execute().body()
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
            null
        } ?: return mutableListOf<MMTeam>()

        return teams
    }

    /**
     * Same single-page request as getAllTeams (page 1, 10 per page), excluding deleted channels.
     * Errors give an empty list.
     */
    fun getAllChannels(): List<MMChannelWithTeamData> {
        val teams = try {
            channelApi.getAllChannels(
                page = 1,
                perPage = 10,
                excludeDefaultChannels = false,
                includeDeleted = false,
            ).execute().body()
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
            null
        } ?: return mutableListOf<MMChannelWithTeamData>()

        return teams
    }

    /**
     * Returns an empty list on an IOException or a missing body.
     */
    fun getChannelsForTeamForUser(userId: String, teamId: String): List<MMChannel> {
        val channels = try {
            channelApi.getChannelsForTeamForUser(userId, teamId, false).execute().body()
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
            null
        } ?: return mutableListOf<MMChannel>()

        return channels
    }

    /**
     * The fallback is an empty ArrayList, so the result is never null even when the request fails.
     */
    fun getChannelMembers(channelId: String): List<MMChannelMember> {
        val members = try {
            channelApi.getChannelMembers(channelId).execute().body()
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
            null
        } ?: ArrayList<MMChannelMember>()

        return members
    }

    /**
     * Returns null on an IOException or when the response has no body, e.g. a non-2xx status.
     */
    fun getChannel(channelId: String): MMChannel? {
        val channel = try {
            channelApi.getChannel(channelId).execute().body()
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
            null
        } ?: return null

        return channel
    }

    /**
     * Looks a channel up by team and name; failure and a missing body both give null.
     */
    fun getChannelByName(teamId: String, channelName: String): MMChannel? {
        val channel = try {
            channelApi.getChannelByName(teamId, channelName).execute().body()
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
            null
        } ?: return null

        return channel
    }

    /**
     * Any null along the way gives UNREAD_COUNT_INVALID: an IOException, a missing body, or a body
     * whose msgCount is null.
     */
    fun getChannelUnreadCount(channelId: String, userId: String): Long {
        val unreadCount = try {
            channelApi.getChannelUnread(userId, channelId).execute().body()?.msgCount
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
            null
        }

        // TODO Web: make method's return type nullable
        //  and return null even if we can get count, as there could be issue
        //  and by checking for null we always see if count is valid.
        return unreadCount ?: UNREAD_COUNT_INVALID
    }

    /**
     * Marks the channel as viewed for the user; the response is ignored and only IOExceptions are
     * caught.
     */
    fun viewChannel(channelId: String, userId: String) {
        try {
            channelApi.viewChannel(userId, MMInlineObject56(channelId)).execute()
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
        }
    }

    // here we now use models of our project, not MM-specific models
    // in future we would need to decouple other network calls from our domain models and MM models
    suspend fun createNewChannel(
        currentUser: MattermostCurrentUserCredentials,
        newChatChannel: NewChatChannelDomainModel
    ): MMChannel? = createChannelRepo.createChatChannel(currentUser, newChatChannel)

    /**
     * @return true if successful
     */
    fun deleteChannel(channelId: String): Boolean {
        return try {
            // Returns true only for a 2xx status. An error status or an I/O failure gives false.
            channelApi.deleteChannel(channelId).execute().isSuccessful
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
            false
        }
    }

    /**
     * A null or empty beforeId is sent as null, so the request is not anchored to a post. Any
     * failure returns an empty MMPostList rather than null.
     */
    fun getPostsForChannel(channelId: String, beforeId: String?, itemsPerPage: Int): MMPostList {
        val result = try {
            postsApi.getPostsForChannel(
                channelId = channelId,
                perPage = itemsPerPage.toLong(),
                beforeId = if (beforeId.isNullOrEmpty()) null else beforeId,
            ).execute().body()
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
            null
        }

        return result ?: MMPostList()
    }

    /**
     * An empty mediaIds list is sent as null rather than as an empty list. On failure the result
     * is an empty MMPost, so callers must inspect its fields to detect an error.
     */
    fun postMessageToChannel(channelId: String, text: String, mediaIds: List<String>): MMPost {
        val result = try {
            postsApi.createPost(
                body = MMInlineObject58(
                    channelId = channelId,
                    message = text,
                    fileIds = if (mediaIds.isEmpty()) null else mediaIds,
                ),
                setOnline = true
            ).execute().body()
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
            null
        }

        return result ?: MMPost()
    }

    /**
     * @return true if successful
     */
    fun deletePost(postId: String): Boolean {
        // Like deleteChannel, true only for a 2xx status; an error status or an IOException gives
        // false.
        return try {
            postsApi.deletePost(postId).execute().isSuccessful
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
            false
        }
    }

    /**
     * Sends the bytes as the multipart "files" part plus a "channel_id" part, and returns the id
     * of the first file info in the response.
     */
    fun uploadMediaFile(
        channelId: String,
        localMediaId: String,
        mimetype: String?,
        fileData: ByteArray
    ): String {
        // Keeps its initial value when the response has no file infos, when the first info has no
        // id, or when an IOException occurs.
        var id: String = ""
        try {
            ASLog.d("MattermostWebApiManager: Uploading file $localMediaId to $channelId")

            // A null or unparseable mimetype gives a null media type, so the file part is sent
            // without a Content-Type header.
            val mediaType = mimetype?.toMediaTypeOrNull()
            val fileDataForm = fileData.toRequestBody(mediaType)
            // The part's file name comes from getFileName, which may append an extension derived
            // from the MIME type.
            val data = MultipartBody.Part.createFormData("files", getFileName(localMediaId, mimetype), fileDataForm)

            // The channel_id part uses the unknown-length body from the companion, so the whole
            // multipart request reports no content length.
            val response = filesApi.uploadFile(
                files = data,
                channelId = MultipartBody.Part.createFormData(
                    "channel_id",
                    null,
                    channelId.toByteArray(Charsets.UTF_8).createRequestBodyNoContentLength()
                )
            ).execute().body()

            ASLog.d("MattermostWebApiManager: Response is $response")
            val fileInfo = response?.fileInfos
            // Only the first returned file info is used, because a single file is uploaded.
            if (!CollectionUtils.isNullOrEmpty(fileInfo)) {
                id = fileInfo!!.first().id ?: ""
            }
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
        }

        ASLog.d("MattermostWebApiManager: File id is $id")

        return id
    }

    /**
     * Appends an extension only when Android's MimeTypeMap knows one. For example, "abc" with
     * "image/png" gives "abc.png", while a null, empty or unknown MIME type leaves "abc"
     * unchanged.
     */
    private fun getFileName(rawName: String, mimeType: String?): String =
        when {
            mimeType.isNullOrEmpty() -> rawName

            else -> {
                val fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)

                when {
                    fileExtension.isNullOrEmpty() -> rawName
                    else -> "$rawName.$fileExtension"
                }
            }
        }

    /**
     * Runs the Retrofit call's request directly on okHttpClient instead of calling execute(),
     * because the call is typed Unit and would not expose the body bytes; the Retrofit call object
     * itself is never executed.
     */
    private fun performMediaRequest(call: retrofit2.Call<Unit>): MattermostMediaFileApiModel {
        // This empty result is returned on an error status, when there is no body or an I/O
        // error occurs.
        var result = MattermostMediaFileApiModel("", byteArrayOf())
        var body: ResponseBody? = null
        try {
            val request = call.request()
            val response = this@MattermostWebApiManager.okHttpClient.newCall(request).execute()
            body = response.body
            if (response.isSuccessful && body != null) {

                // Reads the whole body into memory, so large media is held entirely in the
                // returned model.
                val bytes = body.bytes()

                // Sniffs the type from the leading bytes first and falls back to the header only
                // when sniffing finds nothing.
                var contentType =
                    URLConnection.guessContentTypeFromStream(ByteArrayInputStream(bytes))
                if (contentType == null || contentType.isEmpty()) {
                    // fall back to the content type declared by the response
                    contentType = body.contentType().toString()
                }

                result =
                    MattermostMediaFileApiModel(mimeType = contentType, content = bytes)
            }
        } catch (e: IOException) {
            ASLog.e("Mattermost Error $e", e)
        } finally {
            // Closes the body on every path where one was obtained, including unsuccessful
            // responses, which releases the connection.
            body?.close()
        }

        return result
    }

    /**
     * Returns the shared empty result on any failure; see performMediaRequest.
     */
    fun downloadThumbnail(mediaId: String): MattermostMediaFileApiModel {
        ASLog.d("MattermostWebApiManager: Downloading thumbnail file $mediaId")
        return performMediaRequest(filesApi.getFileThumbnail(mediaId))
    }

    /**
     * Same flow as downloadThumbnail, but for the full file.
     */
    fun downloadFullMedia(mediaId: String): MattermostMediaFileApiModel {
        ASLog.d("MattermostWebApiManager: Downloading media file $mediaId")
        return performMediaRequest(filesApi.getFile(mediaId))
    }

    /**
     * Returns null when the call throws or the body is missing; otherwise copies only the name,
     * extension and mimeType.
     */
    fun getFileInfo(mediaId: String): MattermostMediaInfoApiModel? {
        var result: MattermostMediaInfoApiModel? = null

        try {
            val fileInfo = filesApi.getFileInfo(mediaId).execute().body()

            if (fileInfo != null) {
                result = MattermostMediaInfoApiModel(fileInfo.name, fileInfo.extension, fileInfo.mimeType)
            }
        } catch (e: IOException) {
            ASLog.e("MattermostWebApiManager: could not get mediaInfo $e", e)
        }

        return result
    }

    /**
     * @return true if logout was successful
     */
    fun logout(): Boolean {
        // Catches any Exception, not only IOException, and unlike the other methods returns false
        // without logging.
        return try {
            val response = usersApi.logout().execute()
            ASLog.d("MattermostWebApiManager: logout result: $response")

            response.isSuccessful
        } catch (e: Exception) {
            false
        }
    }
}
