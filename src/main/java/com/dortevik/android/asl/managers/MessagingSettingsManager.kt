package com.dortevik.android.asl.managers

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager
import com.dortevik.android.asl.managers.messaging.DidSelectorFactory
import com.dortevik.android.asl.managers.messaging.MessagingBoxApiModel
import com.dortevik.android.asl.managers.messaging.MessagingBoxNotifications
import com.dortevik.android.asl.managers.messaging.MessagingBoxUpdateRequest
import com.dortevik.android.asl.managers.messaging.MessagingBoxesApi
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxesState
import com.dortevik.android.asl.models.DidsWithStatus
import com.dortevik.android.asl.models.MessagingBoxInfoModel
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The user's SMS boxes. They are read from the server (the account's "oomasmsboxes"), kept in the
 * message box table under the user's login and extension, and published with their read status;
 * unread counts per box come from the messaging server.
 */
class MessagingSettingsManager : IMessagingSettingsManager {

    private val boxesStateFlow = MutableStateFlow(MessagingBoxesState(DidsWithStatus.DidStatus.NOT_INITIALIZED, null))
    private val unreadCountFlow = MutableStateFlow<Map<String, Int>>(emptyMap())
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val updateQueued = AtomicBoolean(false)

    @Volatile
    private var boxes: List<MessagingBoxDomainModel>? = null

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val storage: ModelStorageManager
        get() = serviceManager.getManager("model_storage") as ModelStorageManager

    private fun createApi(): MessagingBoxesApi {
        val di = ApiServiceDI()
        return WebAPIHelper.getInstance().getRetrofit(di.getWebUrl(), di.interceptors.toTypedArray())
            .create(MessagingBoxesApi::class.java)
    }

    /**
     * The first look at the boxes loads them (stored, else from the server).
     */
    override fun getBoxesState(): Flow<MessagingBoxesState> {
        if (boxes == null) {
            coroutineScope.launch { getBoxPreferences(false) }
        }
        return boxesStateFlow.asStateFlow()
    }

    override fun getBoxesUnreadCount(): Flow<Map<String, Int>> = unreadCountFlow.asStateFlow()

    override fun getMessagingBoxes(): List<MessagingBoxDomainModel>? {
        val result = getBoxPreferences(false)
        return if (result is Result.Success) result.data else null
    }

    @Synchronized
    override fun getBoxPreferences(forceRequest: Boolean): Result<List<MessagingBoxDomainModel>> {
        if (!forceRequest) {
            val known = boxes ?: loadStoredBoxes()?.also { setBoxes(it) }
            if (!known.isNullOrEmpty()) {
                return Result.Success(known)
            }
        }
        return requestBoxes()
    }

    private fun requestBoxes(): Result<List<MessagingBoxDomainModel>> {
        val account = accountManager.getCurrentAccount().getAccountProperties()
            ?: return Result.Failure(Error.LogoutError)
        return try {
            val response = createApi().getMessagingBoxes(account.accountId).execute()
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                ASLog.e("$LOG_TAG boxes request failed: ${response.code()}")
                onBoxesFailed()
                return Result.Failure(Error.GenericError)
            }
            val loaded = toDomainModels(body.data.orEmpty())
            storeBoxes(account, loaded)
            setBoxes(loaded)
            Result.Success(loaded)
        } catch (e: IOException) {
            ASLog.e("$LOG_TAG boxes request failed", e)
            onBoxesFailed()
            Result.Failure(Error.IOError)
        } catch (e: RuntimeException) {
            ASLog.e("$LOG_TAG boxes request failed", e)
            onBoxesFailed()
            Result.Failure(Error.GenericError)
        }
    }

    private fun onBoxesFailed() {
        if (boxes == null) {
            boxesStateFlow.value = MessagingBoxesState(DidsWithStatus.DidStatus.NOT_AVAILABLE, null)
        }
    }

    private fun setBoxes(newBoxes: List<MessagingBoxDomainModel>) {
        boxes = newBoxes
        val status = if (newBoxes.isEmpty()) DidsWithStatus.DidStatus.NOT_SUPPORTED else DidsWithStatus.DidStatus.SUCCESS
        boxesStateFlow.value = MessagingBoxesState(status, newBoxes)
        unreadCountFlow.value = unreadCountFlow.value.filterKeys { id -> newBoxes.any { it.boxId == id } }
        selectDidIfNeeded(newBoxes)
    }

    /**
     * Messages go through one of the boxes: while the account has none of them as its messaging
     * DID, the DID selector picks one and the messaging manager sets it up.
     */
    private fun selectDidIfNeeded(newBoxes: List<MessagingBoxDomainModel>) {
        val current = accountManager.getCurrentAccount()?.messagingDID
        if (newBoxes.isEmpty() || (!current.isNullOrEmpty() && newBoxes.any { ContactUtils.compareNumbers(it.number, current) })) {
            return
        }
        val dids = newBoxes.map { PhoneNumberFormatter.getMessagingFormatNumber(it.number) }
        coroutineScope.launch {
            val did = DidSelectorFactory.selector.select(dids)
            (serviceManager.getManager("messaging_manager") as IMessagingManager).setupDIDNumber(did)
        }
    }

    /**
     * Personal boxes first, then shared ones; each numbered within its kind.
     */
    private fun toDomainModels(apiBoxes: List<MessagingBoxApiModel>): List<MessagingBoxDomainModel> {
        val valid = apiBoxes.filter { !it.id.isNullOrEmpty() && !it.number.isNullOrEmpty() }
        val (shared, personal) = valid.partition { it.shared == true }
        fun map(list: List<MessagingBoxApiModel>) = list.mapIndexed { index, box ->
            MessagingBoxDomainModel(
                boxId = box.id!!,
                name = box.name,
                number = box.number!!,
                isShared = box.shared == true,
                isMessageAlerts = box.notifications?.messages,
                isCoworkersAlerts = box.notifications?.coworkers,
                users = box.owners.orEmpty(),
                meta = MessagingBoxDomainModel.BoxesMetaData(index, list.size)
            )
        }
        return map(personal) + map(shared)
    }

    private fun storeBoxes(account: AccountProperties, newBoxes: List<MessagingBoxDomainModel>) {
        val template = MessagingBoxInfoModel.createEmptyModel(account.login, account.extension)
        storage.deleteData(template)
        if (newBoxes.isNotEmpty()) {
            storage.insertData(ArrayList<ModelInterface>(newBoxes.map { box ->
                MessagingBoxInfoModel(
                    accountNumber = account.login,
                    accountExtenstion = account.extension,
                    boxId = box.boxId,
                    name = box.name,
                    number = box.number,
                    isShared = box.isShared,
                    isMessageAlerts = box.isMessageAlerts,
                    isCoworkersAlerts = box.isCoworkersAlerts,
                    owners = box.users
                )
            }))
        }
    }

    private fun loadStoredBoxes(): List<MessagingBoxDomainModel>? {
        val account = accountManager.getCurrentAccount().getAccountProperties() ?: return null
        val filter = mapOf("account_number" to account.login, "account_extension" to account.extension)
        val stored = storage.getCollectionFiltered(MessagingBoxInfoModel.createEmptyModel(), filter)
            .filterIsInstance<MessagingBoxInfoModel>()
        if (stored.isEmpty()) {
            return null
        }
        val (shared, personal) = stored.partition { it.isShared }
        fun map(list: List<MessagingBoxInfoModel>) = list.mapIndexed { index, box ->
            MessagingBoxDomainModel(
                boxId = box.boxId,
                name = box.name,
                number = box.number,
                isShared = box.isShared,
                isMessageAlerts = box.isMessageAlerts,
                isCoworkersAlerts = box.isCoworkersAlerts,
                users = box.owners,
                meta = MessagingBoxDomainModel.BoxesMetaData(index, list.size)
            )
        }
        return map(personal) + map(shared)
    }

    override fun getCurrentMessagingBox(): Result<MessagingBoxDomainModel> {
        val did = accountManager.getCurrentAccount()?.messagingDID
        if (did.isNullOrEmpty()) {
            return Result.Failure(Error.UnavailableFeatureError)
        }
        val box = getBoxByDid(did) ?: return Result.Failure(Error.IncorrectDataError)
        return Result.Success(box)
    }

    override fun getBoxByDid(did: String?): MessagingBoxDomainModel? {
        if (did.isNullOrEmpty()) {
            return null
        }
        val known = getMessagingBoxes() ?: return null
        return known.firstOrNull { it.number == did } ?: known.firstOrNull { ContactUtils.compareNumbers(it.number, did) }
    }

    override fun getBoxIdByDid(did: String?): String? = getBoxByDid(did)?.boxId

    override fun getDidByBoxId(boxId: String?): String? {
        if (boxId.isNullOrEmpty()) {
            return null
        }
        return getMessagingBoxes()?.firstOrNull { it.boxId == boxId }?.number
    }

    override fun getAllBoxIds(): List<String> = getMessagingBoxes()?.map { it.boxId }.orEmpty()

    /**
     * Alerts are on unless the user turned them off for the box. Numbers of no known box get no
     * notifications, except the account's own messaging number.
     */
    override fun isEnabledNotificationFor(did: String?): Boolean {
        val box = getBoxByDid(did)
        if (box == null) {
            val current = accountManager.getCurrentAccount()?.messagingDID
            return !did.isNullOrEmpty() && !current.isNullOrEmpty() && ContactUtils.compareNumbers(current, did)
        }
        return box.isMessageAlerts ?: true
    }

    /**
     * Calls made while an update waits to start are served by it. Each would otherwise hold an IO
     * thread blocked on this manager's lock, and a burst of them (one per push or event) used up
     * the IO threads that the app's other work waits on, such as the thread list's contact lookups.
     */
    override fun updateBoxPreferences() {
        if (updateQueued.compareAndSet(false, true)) {
            coroutineScope.launch {
                updateQueued.set(false)
                updateBoxPreferencesBlocking()
            }
        }
    }

    override fun updateBoxPreferencesBlocking() {
        getBoxPreferences(true)
        updateMessagesUnreadCounts()
    }

    override fun updateMessagesUnreadCountForDid(did: String?) {
        if (did.isNullOrEmpty()) {
            return
        }
        val boxId = getBoxIdByDid(did) ?: return
        val count = requestUnreadCount(did) ?: return
        unreadCountFlow.value = unreadCountFlow.value + (boxId to count)
    }

    override fun updateMessagesUnreadCounts() {
        val known = boxes ?: return
        val counts = HashMap(unreadCountFlow.value)
        for (box in known) {
            requestUnreadCount(box.number)?.let { counts[box.boxId] = it }
        }
        unreadCountFlow.value = counts
    }

    private fun requestUnreadCount(did: String): Int? = try {
        val response = createApi().getUnreadMessagesCount(did).execute()
        if (response.isSuccessful) response.body()?.unreadCount ?: 0 else null
    } catch (e: IOException) {
        ASLog.e("$LOG_TAG unread count request failed", e)
        null
    } catch (e: RuntimeException) {
        ASLog.e("$LOG_TAG unread count request failed", e)
        null
    }

    override fun changeBoxPreferences(boxId: String, smsAlerts: Boolean?, coworkersAlerts: Boolean?): Result<Any> {
        val account = accountManager.getCurrentAccount().getAccountProperties()
            ?: return Result.Failure(Error.LogoutError)
        val box = getMessagingBoxes()?.firstOrNull { it.boxId == boxId }
            ?: return Result.Failure(Error.IncorrectDataError)
        return changeBoxPreferences(
            account,
            boxId,
            smsAlerts ?: box.isMessageAlerts ?: true,
            coworkersAlerts ?: box.isCoworkersAlerts ?: true
        )
    }

    override fun changeBoxPreferences(
        account: AccountProperties,
        boxId: String,
        smsAlerts: Boolean,
        coworkersAlerts: Boolean
    ): Result<Any> {
        val request = MessagingBoxUpdateRequest(
            MessagingBoxUpdateRequest.Data(MessagingBoxNotifications(smsAlerts, coworkersAlerts))
        )
        return try {
            val response = createApi().updateMessagingBox(account.accountId, boxId, request).execute()
            response.body()?.close()
            if (!response.isSuccessful) {
                ASLog.e("$LOG_TAG box update failed: ${response.code()}")
                return Result.Failure(Error.GenericError)
            }
            applyPreferences(account, boxId, smsAlerts, coworkersAlerts)
            Result.Success(Unit)
        } catch (e: IOException) {
            ASLog.e("$LOG_TAG box update failed", e)
            Result.Failure(Error.IOError)
        } catch (e: RuntimeException) {
            ASLog.e("$LOG_TAG box update failed", e)
            Result.Failure(Error.GenericError)
        }
    }

    @Synchronized
    private fun applyPreferences(account: AccountProperties, boxId: String, smsAlerts: Boolean, coworkersAlerts: Boolean) {
        val known = boxes ?: return
        val updated = known.map {
            if (it.boxId == boxId) it.copy(isMessageAlerts = smsAlerts, isCoworkersAlerts = coworkersAlerts) else it
        }
        storeBoxes(account, updated)
        setBoxes(updated)
    }

    override fun onCleared() {
        coroutineScope.cancel()
        boxes = null
    }

    private companion object {
        const val LOG_TAG = "MessagingSettingsManager:"
    }
}
