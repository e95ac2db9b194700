/*
 * Keeps the chat state for the signed-in user and serves the chat screens. init runs under
 * initMutex and reads the chat identity. It then builds the web API manager and the channels
 * client, shows stored channels, loads drafts and opens the websocket, and only then starts a
 * forced channel reload. The channel list lives only in stateFlow's Ready value. After the stored
 * list is shown, each change goes through publishChannels under channelsMutex, which sorts,
 * attaches drafts, publishes and rewrites storage. Websocket callbacks arrive in eventListener,
 * which refreshes or drops channels and re-emits them on eventFlow. Server operations fail with
 * UnavailableFeatureError while webApiManager is null.
 */
package com.dortevik.android.asl.chat.repository

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.chat.data.MattermostUserRepositoryImpl
import com.dortevik.android.asl.chat.data.models.MessageDraftDomainModel
import com.dortevik.android.asl.chat.data.models.NewChatChannelDomainModel
import com.dortevik.android.asl.chat.models.ChannelCreatedResultDomainModel
import com.dortevik.android.asl.chat.models.ChannelEventType
import com.dortevik.android.asl.chat.models.ChatChannelDetailsDomainModel
import com.dortevik.android.asl.chat.models.ChatChannelDomainModel
import com.dortevik.android.asl.chat.models.ChatEventType
import com.dortevik.android.asl.chat.models.ChatMediaRemoteDomainModel
import com.dortevik.android.asl.chat.models.ChatMessageDetailsDomain
import com.dortevik.android.asl.chat.models.ChatMessageDomainModel
import com.dortevik.android.asl.chat.models.ChatStateDomainModel
import com.dortevik.android.asl.chat.models.ChatUploadResultDataModel
import com.dortevik.android.asl.chat.models.ChatUserDomainModel
import com.dortevik.android.asl.chat.models.MattermostToKazooUserMappingDomainModel
import com.dortevik.android.asl.chat.models.storage.ChannelStorageApiModel
import com.dortevik.android.asl.chat.models.storage.MediaFileStorageApiModel
import com.dortevik.android.asl.chat.models.web.MattermostCurrentUserCredentials
import com.dortevik.android.asl.chat.repository.web.MattermostWebApiManager
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.ChatChannelNotificationInfo
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerEmitter
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.toBaseExtension
import com.dortevik.android.asl.push.models.ChatNotificationPushModel
import com.dortevik.android.asl.users.UsersRepository
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.messaging.Message
import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.asl.main.mattermost.apis.ChannelsApi
import com.dortevik.asl.main.mattermost.infrastructure.ApiClient
import com.dortevik.asl.main.mattermost.models.MMChannel
import com.dortevik.asl.main.mattermost.models.MMPost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Chat over a Mattermost server. The signed-in user's chat identity and the phone-system users'
 * chat ids come from the user repository; channels, posts and files from the Mattermost REST
 * API; changes arrive over the Mattermost websocket. Channels are kept in table_chat_channels and
 * downloaded files in table_chat_media so that they show before the server answers.
 */
class MattermostChatManager(context: Context) : IManager, IChatManager {

    /**
     * Application context, so keeping the manager does not keep an activity alive; it is used for
     * files, the content resolver and the file provider.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Supplies the chat identity, interceptors and user mapping read in init, and the drafts read
     * in loadDrafts.
     */
    internal val userRepo: MattermostUserRepository = MattermostUserRepositoryImpl()

    /**
     * SupervisorJob lets one failed launch end without cancelling the others. All background work
     * runs here on IO and stops when onCleared cancels the scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serialises init: a later caller waits, then returns early if a previous run has already set
     * webApiManager.
     */
    private val initMutex = Mutex()
    /**
     * Guards each read-modify-publish of the channel list, so concurrent updates can't overwrite
     * each other's changes.
     */
    private val channelsMutex = Mutex()

    /**
     * Holds the whole chat state; the channel list exists only inside its Ready value, which
     * currentChannels reads.
     */
    private val stateFlow = MutableStateFlow<ChatStateDomainModel>(ChatStateDomainModel.Idle)
    /**
     * No replay: tryEmit never suspends and drops an event when the 32 extra slots are full of
     * undelivered events. With no collector present, an event is simply lost.
     */
    private val eventFlow = MutableSharedFlow<ChatEventType>(extraBufferCapacity = EVENTS_BUFFER)

    @Volatile
    private var webApiManager: MattermostWebApiManager? = null

    /**
     * Both ids stay empty until init succeeds; an empty teamId makes loadChannels do nothing.
     */
    @Volatile
    private var credentials = MattermostCurrentUserCredentials("", "")

    /**
     * For what the web API manager doesn't offer: opening direct channels.
     */
    @Volatile
    private var channelsApi: ChannelsApi? = null

    /**
     * Phone-system id to chat id pairs; init drops entries missing either id. findChatUserId,
     * loadChatUsers and chatUserOf read them.
     */
    @Volatile
    private var userMappings: List<MattermostToKazooUserMappingDomainModel> = emptyList()

    /**
     * Chat users by chat user id.
     */
    private val chatUsers = ConcurrentHashMap<String, ChatUserDomainModel>()

    /**
     * Unsent text by channel id. loadDrafts fills it from the server, saveDraft changes it, and a
     * successful send clears the channel's entry. draftOf turns an entry into a draft model.
     */
    private val drafts = ConcurrentHashMap<String, String>()

    /**
     * Status maps from the websocket go to whichever listener is set at that moment, or nowhere
     * when null.
     */
    @Volatile
    private var userStatusListener: IChatManager.UserStatusListener? = null

    /**
     * Read on every access, as are the managers below, so each use gets whatever the service
     * manager holds at that time.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    /**
     * The entry registered as "account" must be an IAccountManager, or the cast throws.
     */
    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val storageManager: ModelStorageManager
        get() = serviceManager.getManager("model_storage") as ModelStorageManager

    /** Told whether the chat is available, which shows or hides Home's chats shortcut. */
    private val featureEmitter: IFeatureManagerEmitter
        get() = serviceManager.getManagerV2("feature_manager") as IFeatureManagerEmitter

    /**
     * Turns websocket callbacks into local changes and events. Every callback except onUserStatus
     * needs a channel id; onChannelUpdated without an id reloads the whole list instead.
     */
    private val eventListener = object : MattermostWebApiManager.EventListener {
        override fun onChannelUpdated(channelId: String?) {
            channelId?.let {
                // The refetch runs in its own launch and the event is emitted at once, so a
                // collector may read the list before the refetch changes it.
                requestChannelUpdate(it)
                eventFlow.tryEmit(ChannelEventType.ChannelUpdated(it))
            } ?: requestChannels(true)
        }

        override fun onPostsUpdated(channelId: String?) {
            channelId ?: return
            requestChannelUpdate(channelId)
            eventFlow.tryEmit(ChannelEventType.PostsUpdated(channelId))
        }

        override fun onChannelDeleted(channelId: String?) {
            channelId ?: return
            // Removal happens later in a launch; the event below is emitted before it finishes.
            removeChannelsLocally(listOf(channelId))
            eventFlow.tryEmit(ChannelEventType.ChannelDeleted(channelId))
        }

        override fun onChannelViewed(channelId: String?) {
            channelId ?: return
            // Resets that channel's unread count to 0 without asking the server.
            // updateChannelsLocally leaves a list that is not yet Ready alone.
            updateChannelsLocally { channel -> if (channel.id == channelId) channel.copy(unreadCount = 0) else channel }
            eventFlow.tryEmit(ChannelEventType.ChannelViewed(channelId))
        }

        override fun onUserStatus(userStatus: Map<String, String>) {
            userStatusListener?.onUserStatus(userStatus)
        }
    }

    /**
     * Both ids are empty before a successful init.
     */
    internal fun getCurrentUserCredentials(): MattermostCurrentUserCredentials = credentials

    /**
     * Reads the user's chat identity, the chat users and the drafts, shows the stored channels,
     * opens the websocket and loads the channels. A user without a chat identity makes the chat
     * unavailable.
     */
    override suspend fun init() {
        // Everything up to the websocket runs under the lock. The reload below runs after the lock
        // is released, because it only launches.
        initMutex.withLock {
            // A `return` inside withLock leaves init itself, so an already-started chat skips the
            // reload at the end as well.
            if (webApiManager != null) return
            val account = accountManager.currentAccount
            val ownerId = account?.ownerId
            val accountId = account?.accountId
            // Without an account owner and id there is no user to look up. The state becomes
            // Unavailable and featureEmitter is told the chat is off. webApiManager stays null, so
            // a later init tries again.
            if (ownerId.isNullOrEmpty() || accountId.isNullOrEmpty()) {
                stateFlow.value = ChatStateDomainModel.Unavailable
                featureEmitter.enableChat(false)
                return
            }
            // The repository looks the mapping and the team up by its first argument, the account,
            // and finds the current user in the mapping by its second, the user.
            val userData = withContext(Dispatchers.IO) { userRepo.getUserData(accountId, ownerId) }
            // No data, or an empty chat user id, both mean this user has no chat.
            if (userData == null || userData.credentials.userId.isEmpty()) {
                stateFlow.value = ChatStateDomainModel.Unavailable
                featureEmitter.enableChat(false)
                return
            }
            credentials = userData.credentials
            // Entries missing either id are dropped.
            userMappings = userData.usersMapping.mapNotNull { mapping ->
                val kazooId = mapping.kazooUserId ?: return@mapNotNull null
                val chatId = mapping.mattermostUserId ?: return@mapNotNull null
                MattermostToKazooUserMappingDomainModel(kazooId, chatId)
            }
            // Must come after userMappings is set: loadChatUsers keeps only stored users that have
            // a chat id in it.
            loadChatUsers()
            // The same interceptors authorise both this manager and the ChannelsApi client built
            // next.
            webApiManager = MattermostWebApiManager(userData.interceptors, eventListener)
            channelsApi = ApiClient(
                baseUrl = ApiServiceDI().getChatUrl(),
                okHttpClient = WebAPIHelper.getInstance().getOkHttpClient(userData.interceptors)
            ).createService(ChannelsApi::class.java)
            // Initialized comes before loadStoredChannels, which replaces it with Ready only if
            // storage holds channels.
            stateFlow.value = ChatStateDomainModel.Initialized
            featureEmitter.enableChat(true)
            // Needs chatUsers filled, to resolve the stored last-sender and recipient ids.
            loadStoredChannels()
            // Drafts load before the forced reload, so publishChannels can attach them through
            // draftOf.
            loadDrafts()
            webApiManager?.connectToWebSocket()
            // The presence poll's first tick comes before the chat is signed in: the statuses are
            // asked for at once (the socket sends the request when it opens).
            webApiManager?.requestUserStatus()
        }
        // Reached only when this run did the setup. The forced reload replaces the stored list
        // with the server's.
        requestChannels(true)
    }

    /**
     * Only init sets Unavailable. Before init, or after onCleared, webApiManager is null, so the
     * result is false.
     */
    override suspend fun isChatAvailable(): Boolean =
        stateFlow.value != ChatStateDomainModel.Unavailable && webApiManager != null

    /**
     * Sums only the loaded list; the result is 0 when the state is not Ready.
     */
    override suspend fun getUnreadCount(): Long = currentChannels().sumOf { it.unreadCount }

    /**
     * The direct channel with the phone-system user, if one exists.
     */
    override fun findChannelId(userId: String): String? {
        // Maps the phone-system id to a chat id, then finds the direct channel whose recipient has
        // that id. The result is null if either step fails.
        val chatUserId = findChatUserId(userId) ?: return null
        return currentChannels().firstOrNull { it.isDirectChannel && it.recipientId == chatUserId }?.id
    }

    /**
     * If a phone-system id appears more than once, the first pair wins.
     */
    override fun findChatUserId(userId: String): String? =
        userMappings.firstOrNull { it.kazooUserId == userId }?.mattermostUserId

    override fun requestChannels(isForceUpdate: Boolean) {
        coroutineScope.launch {
            // Without force, a Ready list is not reloaded; the event alone tells listeners to
            // re-read the cached list.
            if (!isForceUpdate && stateFlow.value is ChatStateDomainModel.Ready) {
                eventFlow.emit(ChatEventType.ChannelsUpdate)
                return@launch
            }
            // loadChannels returns quietly when there is no manager or team, and ChannelsUpdate is
            // emitted anyway.
            loadChannels()
            eventFlow.emit(ChatEventType.ChannelsUpdate)
        }
    }

    override fun requestChannelUpdate(channelIdToUpdate: String) {
        coroutineScope.launch {
            val api = webApiManager ?: return@launch
            val channel = api.getChannel(channelIdToUpdate)
            // A missing channel, or one whose deleteAt is above 0, is removed from the local list
            // and storage.
            if (channel == null || (channel.deleteAt ?: 0L) > 0L) {
                removeChannelsLocally(listOf(channelIdToUpdate))
                return@launch
            }
            // A channel without an id leaves the list unchanged.
            val updated = channel.toDomainModel(api) ?: return@launch
            channelsMutex.withLock {
                // Replaces the entry by id: the old one is filtered out and the new one appended,
                // and publishChannels re-sorts by last message time.
                val channels = currentChannels().filter { it.id != updated.id } + updated
                publishChannels(channels)
            }
        }
    }

    /**
     * One chat user gives the direct channel with them; more give a private group channel named
     * by title.
     */
    override suspend fun createNewChannel(
        title: String,
        contactIds: List<String>
    ): Result<ChannelCreatedResultDomainModel> = withContext(Dispatchers.IO) {
        val api = webApiManager ?: return@withContext Result.Failure(Error.UnavailableFeatureError)
        // Drops blanks and the signed-in user and removes duplicates. For example, [me, a, a, ""]
        // gives [a], which makes a direct channel.
        val members = contactIds.filter { it.isNotEmpty() && it != credentials.userId }.distinct()
        if (members.isEmpty()) return@withContext Result.Failure(Error.IncorrectDataError)
        try {
            // Exactly one other member opens the direct channel through the generated client,
            // sending both user ids with execute on this IO context. A null client or null body
            // leaves channel null.
            val channel: MMChannel? = if (members.size == 1) {
                channelsApi?.createDirectChannel(listOf(credentials.userId, members[0]))?.execute()?.body()
            } else {
                // Two or more members make a channel named by a random UUID without dashes, 32
                // lower-case characters. A blank title becomes the cached names of the members
                // joined by commas; members missing from chatUsers are left out of the name.
                api.createNewChannel(
                    credentials,
                    NewChatChannelDomainModel(
                        mattermostName = UUID.randomUUID().toString().replace("-", "").lowercase(Locale.ROOT),
                        displayName = title.ifBlank { members.mapNotNull { chatUsers[it]?.userName }.joinToString(", ") },
                        members = members
                    )
                )
            }
            val domain = channel?.toDomainModel(api) ?: return@withContext Result.Failure(Error.IncorrectDataError)
            // Replaces any entry with the same id, as in requestChannelUpdate.
            channelsMutex.withLock { publishChannels(currentChannels().filter { it.id != domain.id } + domain) }
            Result.Success(ChannelCreatedResultDomainModel(domain.id, domain.userVisibleName, domain.isDirectChannel))
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override suspend fun deleteChannels(channelIds: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        val api = webApiManager ?: return@withContext Result.Failure(Error.UnavailableFeatureError)
        // Deletes on the server one id at a time and removes only the confirmed ones locally. For
        // example, 3 ids with 2 confirmed: those 2 leave the list and the result is IOError.
        val deleted = channelIds.filter { api.deleteChannel(it) }
        removeChannelsLocally(deleted)
        if (deleted.size == channelIds.size) Result.Success(Unit) else Result.Failure(Error.IOError)
    }

    override suspend fun markChannelsAsRead(channelIds: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        val api = webApiManager ?: return@withContext Result.Failure(Error.UnavailableFeatureError)
        // Every id is sent to the server, then the local counts are zeroed. The result is Success
        // whatever viewChannel gives.
        channelIds.forEach { api.viewChannel(it, credentials.userId) }
        updateChannelsLocally { channel -> if (channel.id in channelIds) channel.copy(unreadCount = 0) else channel }
        Result.Success(Unit)
    }

    /**
     * Same as the next page, but with no beforePostId.
     */
    override suspend fun getMessagesForChannel(channelId: String): Result<List<ChatMessageDomainModel>> =
        loadPosts(channelId, null)

    override suspend fun getNextMessagesForChannel(
        channelId: String,
        beforePostId: String
    ): Result<List<ChatMessageDomainModel>> = loadPosts(channelId, beforePostId)

    override suspend fun uploadMedia(channelId: String, uri: Uri): Result<ChatUploadResultDataModel> =
        withContext(Dispatchers.IO) {
            val api = webApiManager ?: return@withContext Result.Failure(Error.UnavailableFeatureError)
            try {
                // Reads the whole file into memory; a null stream from the resolver fails as
                // IncorrectDataError.
                val bytes = appContext.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    ?: return@withContext Result.Failure(Error.IncorrectDataError)
                val mimetype = getMimeType(uri)
                // Uploads under a random UUID name; an empty returned id is taken as a failed
                // upload.
                val mediaId = api.uploadMediaFile(channelId, UUID.randomUUID().toString(), mimetype, bytes)
                if (mediaId.isEmpty()) {
                    Result.Failure(Error.IOError)
                } else {
                    Result.Success(ChatUploadResultDataModel(mediaId, uri, mimetype))
                }
            } catch (e: Exception) {
                Result.Failure(ExceptionHandler.handle(e))
            }
        }

    override suspend fun getThumbnail(mediaId: String): Result<ChatMediaRemoteDomainModel> =
        getMedia(mediaId, MediaFileStorageApiModel.MediaType.THUMBNAIL)

    override suspend fun getFullMedia(mediaId: String): Result<ChatMediaRemoteDomainModel> =
        getMedia(mediaId, MediaFileStorageApiModel.MediaType.FULL_MEDIA)

    override suspend fun sendMessage(
        channelId: String,
        text: String?,
        mediaIds: List<String>
    ): Result<List<ChatMessageDomainModel>> = withContext(Dispatchers.IO) {
        val api = webApiManager ?: return@withContext Result.Failure(Error.UnavailableFeatureError)
        // Needs text or at least one attachment.
        if (text.isNullOrEmpty() && mediaIds.isEmpty()) return@withContext Result.Failure(Error.IncorrectDataError)
        val post = api.postMessageToChannel(channelId, text.orEmpty(), mediaIds)
        // A post without an id counts as not sent, and the draft is kept.
        if (post.id.isNullOrEmpty()) return@withContext Result.Failure(Error.IOError)
        // The sent text is no longer a local draft.
        drafts.remove(channelId)
        // Refreshes the channel so its last message, and its place in the sorted list, change.
        requestChannelUpdate(channelId)
        // Gives one message per attached file, as toMessages splits posts.
        Result.Success(post.toMessages())
    }

    override suspend fun deleteMessages(messages: List<ChatMessageDomainModel>): Result<Unit> =
        withContext(Dispatchers.IO) {
            val api = webApiManager ?: return@withContext Result.Failure(Error.UnavailableFeatureError)
            // Messages split from one post share its id, so ids are de-duplicated before deleting.
            // Every affected channel is refreshed even when some deletes fail.
            val failed = messages.map { it.id }.distinct().filterNot { api.deletePost(it) }
            messages.map { it.channelId }.distinct().forEach { requestChannelUpdate(it) }
            if (failed.isEmpty()) Result.Success(Unit) else Result.Failure(Error.IOError)
        }

    override suspend fun getMessageDetails(message: ChatMessageDomainModel): Result<ChatMessageDetailsDomain> =
        withContext(Dispatchers.IO) {
            val api = webApiManager ?: return@withContext Result.Failure(Error.UnavailableFeatureError)
            // The channel name comes from the loaded list only, and is empty when the channel is
            // not loaded.
            val channel = currentChannels().firstOrNull { it.id == message.channelId }
            // Recipients are the members other than the sender that are already in chatUsers;
            // unknown members are left out and not fetched.
            val recipients = api.getChannelMembers(message.channelId)
                .mapNotNull { it.userId }
                .filter { it != message.senderChatUserId }
                .mapNotNull { chatUsers[it] }
            Result.Success(
                ChatMessageDetailsDomain(
                    messageId = message.id,
                    channelName = channel?.userVisibleName.orEmpty(),
                    sender = message.sender,
                    recipients = recipients,
                    isMediaMessage = !message.mediaId.isNullOrEmpty(),
                    createdAt = message.createdAt,
                    updatedAt = message.updatedAt
                )
            )
        }

    override suspend fun getChannelDetails(channelId: String): Result<ChatChannelDetailsDomainModel?> =
        withContext(Dispatchers.IO) {
            val api = webApiManager ?: return@withContext Result.Failure(Error.UnavailableFeatureError)
            // Looks in the loaded list first, then asks the server; the result is Success(null)
            // when neither has the channel.
            val channel = currentChannels().firstOrNull { it.id == channelId }
                ?: api.getChannel(channelId)?.toDomainModel(api)
                ?: return@withContext Result.Success(null)
            // Here, unlike message details, unknown members are fetched through chatUserOf.
            val users = api.getChannelMembers(channelId).mapNotNull { member -> member.userId?.let { chatUserOf(it) } }
            Result.Success(
                ChatChannelDetailsDomainModel(
                    channelId = channel.id,
                    displayName = channel.userVisibleName,
                    isDirectChannel = channel.isDirectChannel,
                    currentChatUserId = credentials.userId,
                    users = users
                )
            )
        }

    /**
     * The chat users other than the signed-in one, by name.
     */
    override suspend fun getContacts(): Result<List<ChatUserDomainModel>> {
        if (webApiManager == null) return Result.Failure(Error.UnavailableFeatureError)
        // Reloads users from local storage only when the cache is empty.
        if (chatUsers.isEmpty()) withContext(Dispatchers.IO) { loadChatUsers() }
        return Result.Success(chatUsers.values.filter { it.chatUserId != credentials.userId }.sortedBy { it.userName })
    }

    override suspend fun processChatPush(pushModel: ChatNotificationPushModel): ChatChannelNotificationInfo? {
        // A push without a channel id is ignored.
        val channelId = pushModel.channelId ?: return null
        // A push can arrive before the chat has started. init runs here, waiting on initMutex if
        // another run is in progress.
        if (webApiManager == null) init()
        // Still null when init found no chat for this user.
        val api = webApiManager ?: return null
        val channel = currentChannels().firstOrNull { it.id == channelId }
            ?: withContext(Dispatchers.IO) { api.getChannel(channelId)?.toDomainModel(api) }
            ?: return null
        // The text falls back from the notification body to the attached file's name, then to an
        // empty string.
        val text = pushModel.notification?.body?.takeIf { it.isNotEmpty() }
            ?: pushModel.media?.name
            ?: ""
        return ChatChannelNotificationInfo(
            id = channel.id,
            channelName = channel.userVisibleName,
            isDirectChannel = channel.isDirectChannel,
            fromName = pushModel.notification?.title,
            text = text
        )
    }

    override fun getStateFlow(): StateFlow<ChatStateDomainModel> = stateFlow

    /**
     * Read-only view, so collectors can't emit.
     */
    override fun getEventFlow(): Flow<ChatEventType> = eventFlow.asSharedFlow()

    /**
     * A content uri through the app's file provider, or the given uri when the file can't be
     * shared that way.
     */
    override fun getContentUriFromFileUri(fileUri: Uri): Uri? {
        // A uri without a path is returned unchanged.
        val path = fileUri.path ?: return fileUri
        return try {
            // The authority is the package name plus ".fileprovider". A file outside the paths the
            // provider is set up for makes FileProvider throw IllegalArgumentException.
            FileProvider.getUriForFile(appContext, appContext.packageName + FILE_PROVIDER_SUFFIX, File(path))
        } catch (e: IllegalArgumentException) {
            ASLog.e("MattermostChatManager: can't share $fileUri", e)
            fileUri
        }
    }

    override fun requestUserStatus() {
        // Nothing happens before init has set the manager.
        coroutineScope.launch { webApiManager?.requestUserStatus() }
    }

    override fun setUserStatusListener(listener: IChatManager.UserStatusListener?) {
        userStatusListener = listener
    }

    override fun getMattermostUserMappings(): List<MattermostToKazooUserMappingDomainModel> = userMappings

    /**
     * Local cache only, filled by loadDrafts and saveDraft.
     */
    override fun retrieveDraft(channelId: String): String? = drafts[channelId]

    override fun saveDraft(channelId: String, message: String) {
        // Empty text removes the draft.
        if (message.isEmpty()) drafts.remove(channelId) else drafts[channelId] = message
        val now = System.currentTimeMillis()
        val draft = MessageDraftDomainModel(
            userId = credentials.userId,
            channelId = channelId,
            message = message,
            createAt = now,
            updateAt = now
        )
        // Updates the list entry's draft; empty text sets it to null.
        updateChannelsLocally { channel -> if (channel.id == channelId) channel.copy(draft = draft.takeIf { message.isNotEmpty() }) else channel }
        // The server side is left to saveDraftOrRemove, run in the background after the local
        // change.
        coroutineScope.launch { saveDraftOrRemove(message, channelId, draft) }
    }

    override suspend fun createNewMediaFile(mimetype: String?): Uri? = withContext(Dispatchers.IO) {
        // A null or unknown type gives the "bin" extension.
        val extension = mimetype?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: DEFAULT_EXTENSION
        val file = File(mediaDirectory(), "${UUID.randomUUID()}.$extension")
        try {
            // createNewFile returns false if the name already exists, and the result is then null.
            if (file.createNewFile()) getContentUriFromFileUri(Uri.fromFile(file)) else null
        } catch (e: Exception) {
            ASLog.e("MattermostChatManager: can't create a media file", e)
            null
        }
    }

    /**
     * Calling this creates the directory if it is missing.
     */
    override fun getMediaDirectoryPath(): String? = mediaDirectory().absolutePath

    /**
     * Closes the socket, drops both clients so server operations see null, cancels background
     * work, then resets the state to Idle. After this the cancelled scope runs no new launches, so
     * requestChannels and the other launching methods do nothing.
     */
    override fun onCleared() {
        webApiManager?.disconnectWebSocket()
        webApiManager = null
        channelsApi = null
        coroutineScope.cancel()
        stateFlow.value = ChatStateDomainModel.Idle
    }

    // region channels

    private fun currentChannels(): List<ChatChannelDomainModel> =
        (stateFlow.value as? ChatStateDomainModel.Ready)?.channels ?: emptyList()

    private suspend fun loadChannels() {
        val api = webApiManager ?: return
        val teamId = credentials.teamId
        // Without a team nothing is loaded, and the list stays as it was.
        if (teamId.isEmpty()) return
        val channels = withContext(Dispatchers.IO) {
            api.getChannelsForTeamForUser(credentials.userId, teamId)
                .filter { (it.deleteAt ?: 0L) == 0L && (it.type == TYPE_DIRECT || it.type == TYPE_PRIVATE || it.type == TYPE_GROUP) }
                .mapNotNull { it.toDomainModel(api) }
        }
        // Replaces the whole list, so channels gone from the server disappear.
        channelsMutex.withLock { publishChannels(channels) }
    }

    /**
     * Newest first; stored for the next start.
     */
    private fun publishChannels(channels: List<ChatChannelDomainModel>) {
        // Every caller holds channelsMutex. A channel keeps its own draft or takes the cached one,
        // then the list is sorted newest last message first.
        val sorted = channels.map { it.copy(draft = it.draft ?: draftOf(it.id)) }.sortedByDescending { it.lastMessageTs }
        // Published before storage is written, so a storage failure is only logged and the
        // in-memory list stays.
        stateFlow.value = ChatStateDomainModel.Ready(sorted)
        try {
            // The table is wiped and rewritten in full each time, so it mirrors the last published
            // list; an empty list leaves it empty.
            storageManager.deleteAllSpecifiedModels(ChannelStorageApiModel.newEmptyModel())
            if (sorted.isNotEmpty()) storageManager.insertData(sorted.map { ChannelStorageApiModel(it) })
        } catch (e: Exception) {
            ASLog.e("MattermostChatManager: can't store channels", e)
        }
    }

    private fun removeChannelsLocally(channelIds: Collection<String>) {
        // Empty input returns without launching.
        if (channelIds.isEmpty()) return
        coroutineScope.launch {
            // Runs later in its own launch, after the caller has returned.
            channelsMutex.withLock { publishChannels(currentChannels().filter { it.id !in channelIds }) }
        }
    }

    private fun updateChannelsLocally(transform: (ChatChannelDomainModel) -> ChatChannelDomainModel) {
        coroutineScope.launch {
            channelsMutex.withLock {
                // Only a Ready list is transformed; during Idle or Initialized the change is
                // dropped.
                if (stateFlow.value is ChatStateDomainModel.Ready) publishChannels(currentChannels().map(transform))
            }
        }
    }

    private fun loadStoredChannels() {
        try {
            // Skips entries without a channel id. The last sender and recipient are looked up only
            // in chatUsers, so an unknown id gives null.
            val stored = storageManager.getCollection(ChannelStorageApiModel.newEmptyModel())
                .filterIsInstance<ChannelStorageApiModel>()
                .filter { it.channelId.isNotEmpty() }
                .map { channel ->
                    ChatChannelDomainModel(
                        id = channel.channelId,
                        isDirectChannel = channel.isDirectChannel,
                        displayName = channel.displayName,
                        lastText = channel.lastText,
                        lastMedia = channel.lastMedia,
                        lastSender = chatUsers[channel.lastSenderChatUserId],
                        lastMessageTs = channel.lastMessageTs,
                        lastMessageDirection = channel.lastMessageDirection,
                        unreadCount = channel.unreadCount,
                        recipient = chatUsers[channel.recipientChatUserId]
                    )
                }
            // An empty table leaves the state Initialized.
            if (stored.isNotEmpty()) {
                // Set directly, not through publishChannels: no mutex, no drafts attached, and no
                // rewrite of the table just read.
                stateFlow.value = ChatStateDomainModel.Ready(stored.sortedByDescending { it.lastMessageTs })
            }
        } catch (e: Exception) {
            ASLog.e("MattermostChatManager: can't read stored channels", e)
        }
    }

    private fun MMChannel.toDomainModel(api: MattermostWebApiManager): ChatChannelDomainModel? {
        // A channel without an id gives null, and callers skip it.
        val channelId = id?.takeIf { it.isNotEmpty() } ?: return null
        val isDirect = type == TYPE_DIRECT
        val recipient = if (isDirect) {
            // The name is split on "__", and the first part that is not the current user is the
            // recipient. For example, "a__b" with current user b gives a.
            name.orEmpty().split(DIRECT_NAME_SEPARATOR).firstOrNull { it.isNotEmpty() && it != credentials.userId }
                ?.let { chatUserOf(it) }
        } else null
        // One extra request per channel, asking for a single post.
        val lastPost = api.getPostsForChannel(channelId, null, 1).newestPost()
        // An invalid count from the server shows as 0.
        val unread = api.getChannelUnreadCount(channelId, credentials.userId)
            .takeIf { it != MattermostWebApiManager.UNREAD_COUNT_INVALID } ?: 0L
        val lastSender = lastPost?.userId?.let { chatUserOf(it) }
        // The time falls back from the last post's creation to the channel's lastPostAt, then its
        // createAt, then 0. The direction is UNKNOWN without a post and OUTBOUND when the current
        // user sent it.
        return ChatChannelDomainModel(
            id = channelId,
            isDirectChannel = isDirect,
            displayName = displayName.orEmpty(),
            lastText = lastPost?.message.orEmpty(),
            lastMedia = lastPost?.fileIds?.firstOrNull().orEmpty(),
            lastSender = lastSender,
            lastMessageTs = lastPost?.createAt ?: lastPostAt ?: createAt ?: 0L,
            lastMessageDirection = when {
                lastPost == null -> Message.Direction.UNKNOWN
                lastPost.userId == credentials.userId -> Message.Direction.OUTBOUND
                else -> Message.Direction.INBOUND
            },
            unreadCount = unread,
            recipient = recipient,
            draft = draftOf(channelId)
        )
    }

    // endregion

    // region posts

    private suspend fun loadPosts(channelId: String, beforePostId: String?): Result<List<ChatMessageDomainModel>> =
        withContext(Dispatchers.IO) {
            val api = webApiManager ?: return@withContext Result.Failure(Error.UnavailableFeatureError)
            // PAGE_SIZE posts starting before beforePostId, or with no start when it is null.
            val postList = api.getPostsForChannel(channelId, beforePostId, PAGE_SIZE)
            // Posts are taken in the order list, skipping ids missing from the map; each post may
            // give several messages.
            val posts = postList.order.orEmpty().mapNotNull { postList.posts?.get(it) }
            Result.Success(posts.flatMap { it.toMessages() })
        }

    /**
     * A post with several files gives one message per file, the text going with the first.
     */
    private fun MMPost.toMessages(): List<ChatMessageDomainModel> {
        // A post without an id gives no messages.
        val postId = id ?: return emptyList()
        val files = fileIds.orEmpty()
        val sender = userId?.let { chatUserOf(it) }
        fun message(messageId: String, text: String, mediaId: String?) = ChatMessageDomainModel(
            id = messageId,
            channelId = channelId.orEmpty(),
            chatCurrentUserId = credentials.userId,
            sender = sender,
            createdAt = createAt ?: 0L,
            updatedAt = updateAt ?: 0L,
            deletedAt = deleteAt ?: 0L,
            text = text,
            mediaId = mediaId
        )
        // For example, text "hi" with files f1 and f2 gives two messages, both carrying the post
        // id: ("hi", f1) and ("", f2).
        if (files.isEmpty()) return listOf(message(postId, message.orEmpty(), null))
        return files.mapIndexed { index, fileId ->
            message(postId, if (index == 0) message.orEmpty() else "", fileId)
        }
    }

    /**
     * The first post in order that is present in the map, or null when there is none.
     */
    private fun com.dortevik.asl.main.mattermost.models.MMPostList.newestPost(): MMPost? =
        order.orEmpty().firstNotNullOfOrNull { posts?.get(it) }

    // endregion

    // region media

    private suspend fun getMedia(
        mediaId: String,
        type: MediaFileStorageApiModel.MediaType
    ): Result<ChatMediaRemoteDomainModel> = withContext(Dispatchers.IO) {
        val api = webApiManager ?: return@withContext Result.Failure(Error.UnavailableFeatureError)
        // A stored file that still exists is served without a download, and its record is stored
        // again with the current time.
        storedMedia(mediaId, type)?.let { stored ->
            val file = Uri.parse(stored.fileUri).path?.let { File(it) }
            // A record whose file is gone falls through to a new download.
            if (file != null && file.exists()) {
                storageManager.storeData(
                    MediaFileStorageApiModel(mediaId, stored.fileUri, stored.mimeType, type, System.currentTimeMillis())
                )
                return@withContext Result.Success(ChatMediaRemoteDomainModel(mediaId, Uri.fromFile(file), stored.mimeType))
            }
        }
        val downloaded = when (type) {
            MediaFileStorageApiModel.MediaType.THUMBNAIL -> api.downloadThumbnail(mediaId)
            MediaFileStorageApiModel.MediaType.FULL_MEDIA -> api.downloadFullMedia(mediaId)
        }
        // Empty content is how a failed download is reported.
        if (downloaded.content.isEmpty()) return@withContext Result.Failure(Error.IOError)
        // Parameters are cut off: "image/png; charset=x" gives "image/png", and then the extension
        // png.
        val mimeType = downloaded.mimeType.substringBefore(';').trim()
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: DEFAULT_EXTENSION
        val suffix = if (type == MediaFileStorageApiModel.MediaType.THUMBNAIL) THUMBNAIL_SUFFIX else ""
        // The thumbnail and the full file of one media get different names: for example, id m1
        // gives m1_thumb.png and m1.png.
        val file = File(mediaDirectory(), "$mediaId$suffix.$extension")
        try {
            // An existing file of that name is overwritten.
            file.writeBytes(downloaded.content)
        } catch (e: Exception) {
            return@withContext Result.Failure(ExceptionHandler.handle(e))
        }
        val fileUri = Uri.fromFile(file)
        val model = MediaFileStorageApiModel(mediaId, fileUri.toString(), mimeType, type, System.currentTimeMillis())
        // The old record is removed first, then the new one is inserted.
        storageManager.deleteData(model)
        storageManager.insertData(listOf(model))
        Result.Success(ChatMediaRemoteDomainModel(mediaId, fileUri, mimeType))
    }

    private fun storedMedia(mediaId: String, type: MediaFileStorageApiModel.MediaType): MediaFileStorageApiModel? =
        try {
            // Filtered by media id and the type's enum name; any storage error reads as no record.
            storageManager.getCollectionFiltered(
                MediaFileStorageApiModel.newEmptyModel(),
                mapOf(KEY_MEDIA_ID to mediaId, KEY_MEDIA_TYPE to type.name)
            ).filterIsInstance<MediaFileStorageApiModel>().firstOrNull()
        } catch (e: Exception) {
            null
        }

    /**
     * Lives under the app's private files directory and is created on each call if missing.
     */
    private fun mediaDirectory(): File = File(appContext.filesDir, MEDIA_DIR).apply { mkdirs() }

    /**
     * Uses the resolver's type first, else the type of the uri's lower-cased file extension; null
     * when neither is known.
     */
    private fun getMimeType(uri: Uri): String? =
        appContext.contentResolver.getType(uri)
            ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                ?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.lowercase(Locale.ROOT)) }

    // endregion

    // region users and drafts

    /**
     * Chat users of the company, from the stored phone-system users and their chat ids.
     */
    private fun loadChatUsers() {
        // Needs a current account with a login; otherwise no users are loaded.
        val account = accountManager.currentAccount ?: return
        val login = account.login ?: return
        val oomaUrl = account.oomaUrl.orEmpty()
        val accountId = account.accountId.orEmpty()
        // If a phone-system id appears more than once, the last pair wins here.
        val chatIdsByKazooId = userMappings.associate { it.kazooUserId to it.mattermostUserId }
        try {
            // Only users stored on the device for this login count; users without a chat id are
            // skipped.
            UsersRepository().getLocally(login).forEach { user ->
                val chatUserId = chatIdsByKazooId[user.userId] ?: return@forEach
                val extension = user.toBaseExtension(oomaUrl, accountId)
                // Overwrites any cached entry for that chat id.
                chatUsers[chatUserId] = ChatUserDomainModel(
                    kazooUserId = user.userId,
                    chatUserId = chatUserId,
                    extension = extension.extension,
                    userName = extension.name,
                    avatarUrl = extension.avatarUrl
                )
            }
        } catch (e: Exception) {
            ASLog.e("MattermostChatManager: can't read users", e)
        }
    }

    /**
     * A chat user unknown to the phone system is read from the chat server once.
     */
    private fun chatUserOf(chatUserId: String): ChatUserDomainModel? {
        // A user found on the server is cached; a failed lookup is not cached and is tried again
        // next time.
        chatUsers[chatUserId]?.let { return it }
        val user = webApiManager?.getUserData(chatUserId) ?: return null
        // The name is first and last name joined, else the nickname, else the username. For
        // example, first name "Ana" with no last name gives "Ana".
        val name = listOfNotNull(user.firstName, user.lastName).joinToString(" ").trim()
            .ifEmpty { user.nickname.orEmpty() }
            .ifEmpty { user.username.orEmpty() }
        val kazooUserId = userMappings.firstOrNull { it.mattermostUserId == chatUserId }?.kazooUserId.orEmpty()
        // The extension is empty and there is no avatar. The phone-system id comes from the
        // reverse mapping, or is empty.
        return ChatUserDomainModel(kazooUserId, chatUserId, "", name, null).also { chatUsers[chatUserId] = it }
    }

    private suspend fun loadDrafts() {
        // Uses the credentials init set just before this call.
        val loaded = withContext(Dispatchers.IO) { userRepo.getUserMMDrafts(credentials.userId, credentials.teamId) }
        loaded.forEach { draft ->
            val channelId = draft.channelId ?: return@forEach
            val message = draft.message ?: return@forEach
            // Empty messages are not kept.
            if (message.isNotEmpty()) drafts[channelId] = message
        }
    }

    /**
     * Built from the cached text alone, without timestamps.
     */
    private fun draftOf(channelId: String): MessageDraftDomainModel? = drafts[channelId]?.let {
        MessageDraftDomainModel(userId = credentials.userId, channelId = channelId, message = it)
    }

    // endregion

    init {
        // The manager starts itself when it is first asked for: the chats list, presence and the
        // chat push all need it signed in, and none of them calls init() on the usual path.
        coroutineScope.launch { init() }
    }

    /**
     * TYPE_ values are the channel type codes compared with MMChannel.type. The media keys name
     * the storage filter fields that storedMedia uses.
     */
    companion object {
        private const val EVENTS_BUFFER = 32
        private const val PAGE_SIZE = 30
        private const val TYPE_DIRECT = "D"
        private const val TYPE_PRIVATE = "P"
        private const val TYPE_GROUP = "G"
        private const val DIRECT_NAME_SEPARATOR = "__"
        private const val MEDIA_DIR = "chat_media"
        private const val THUMBNAIL_SUFFIX = "_thumb"
        private const val DEFAULT_EXTENSION = "bin"
        private const val FILE_PROVIDER_SUFFIX = ".fileprovider"
        private const val KEY_MEDIA_ID = "media_id"
        private const val KEY_MEDIA_TYPE = "media_type"
    }
}
