/*
 * Polls the chat manager for user statuses and turns them into a map of presence by extension
 * number. Starting sets a status listener and a timer that requests statuses every 30 seconds;
 * each reply arrives through onUserStatusUpdated, which stores the raw statuses, rebuilds the map,
 * then posts an event-bus event and emits on userPresenceIsChanged. The raw statuses and the built
 * map are volatile fields that are replaced whole, so getStatuses returns a finished map. Nothing
 * is started while isPresenceAvailable is false.
 */
package com.dortevik.android.asl.managers.userpresence

import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.chat.repository.IChatManager
import com.dortevik.android.asl.events.MattermostUserStatusUpdatedEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.UserPresenceManager
import com.dortevik.android.asl.models.UserPresence
import com.dortevik.android.asl.models.toExtension
import com.dortevik.android.asl.models.UsersPresenceDomainModel
import com.dortevik.android.asl.users.UsersRepository
import com.dortevik.android.asl.utils.ASLog

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class UserPresenceManagerImpl(
    private val isPresenceAvailable: Boolean
) : UserPresenceManager {

    private val usersRepository = UsersRepository()

    /**
     * Starts out already disposed so the first start call subscribes, while a live subscription
     * makes later start calls do nothing.
     */
    @Volatile
    private var disposable: Disposable = Disposables.disposed()

    /**
     * Last raw reply, keyed by Mattermost user id, kept so onDndStatusUpdated can rebuild the map
     * without a new request.
     */
    @Volatile
    private var statuses: Map<String, String> = HashMap()

    @Volatile
    private var mattermostUserPresence = LinkedHashMap<String, UserPresence>()

    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    override val userPresenceIsChanged = MutableSharedFlow<Any>()

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()
    private val chatManager: IChatManager
        get() = serviceManager.getManagerV2("mattermost_chat") as IChatManager
    private val accountManager: AccountManager
        get() = serviceManager.getManager("account") as AccountManager

    override fun startRefreshingUserStatuses() {
        ASLog.e("${LOG_TAG} Call startRefreshingUserStatuses")
        if (disposable.isDisposed && isPresenceAvailable) {
            ASLog.e("${LOG_TAG}, startRefreshingUserStatuses: create subscription")
            chatManager.setUserStatusListener (object: IChatManager.UserStatusListener{
                override fun onUserStatus(status: Map<String, String>) {
                    onUserStatusUpdated(status)
                }
            })
            // An initial delay of 0 sends the first request at once, then one every TICK_INTERVAL
            // (30) seconds on the IO scheduler.
            disposable = Observable.interval(0, TICK_INTERVAL, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { refreshUserStatuses() },
                    { e -> ASLog.e("${LOG_TAG} error: " + e.message, e) })
        }
    }

    override fun stopRefreshingUserStatuses() {
        ASLog.e("${LOG_TAG} Call stopRefreshingUserStatuses")
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    override fun getStatuses() =  UsersPresenceDomainModel(mattermostUserPresence, isPresenceAvailable)

    override fun onDndStatusUpdated() {
        onUserStatusUpdated(statuses)
    }

    override fun onCleared() {
        stopRefreshingUserStatuses()
    }

    /**
     * Maps each locally stored user of the current login to an extension number. Do-not-disturb
     * wins over any chat status, and users with no mapping or no reported status are left out.
     * With no current account, the map becomes empty.
     */
    private fun updateStatuses() {
        val account = accountManager.currentAccount
        val presence = LinkedHashMap<String, UserPresence>()
        if (account != null) {
            val oomaUrl = account.oomaUrl
            val login = account.login
            val accountId = account.accountId
            val users = usersRepository.getLocally(login)
            // Keyed by kazooUserId; if two mappings share one, the later one is kept.
            val userMappings = chatManager.getMattermostUserMappings().associateBy({ it.kazooUserId }, { it })
            users.forEach { user ->
                if (user.doNotDisturb) {
                    val extension = user.toExtension(oomaUrl, accountId)
                    presence[extension.number] = UserPresence.DO_NOT_DISTURB
                } else {
                    val mmUserId = userMappings[user.userId]?.mattermostUserId
                    if (mmUserId != null) {
                        // For example, a user mapped to chat id m1 with statuses {m1=away} gets
                        // AWAY under its extension number.
                        val status = statuses[mmUserId]
                        if (status != null) {
                            val extension = user.toExtension(oomaUrl, accountId)
                            presence[extension.number] = getMattermostUserPresence(status)
                        }
                    }
                }
            }
        }
        mattermostUserPresence = presence
    }

    /**
     * Any status other than online or away, including unknown ones, becomes OFFLINE.
     */
    private fun getMattermostUserPresence(status: String) : UserPresence{
        return when (status) {
            "online" -> UserPresence.ONLINE
            "away" -> UserPresence.AWAY
            "offline" -> UserPresence.OFFLINE
            else -> UserPresence.OFFLINE
        }
    }

    private fun refreshUserStatuses() {
        chatManager.requestUserStatus()
    }

    private fun onUserStatusUpdated(statuses: Map<String, String>) {
        this.statuses = statuses
        ASLog.d("updated statuses, total users " + this.statuses.size)
        updateStatuses()
        serviceManager.eventBus.post(MattermostUserStatusUpdatedEvent)
        // Emitting in a launched coroutine keeps this caller from suspending while flow collectors
        // receive the signal.
        coroutineScope.launch {
            userPresenceIsChanged.emit(Unit)
        }
        ASLog.d("${LOG_TAG} statuses updated refreshUserStatuses")
    }

    companion object {
        private const val LOG_TAG = "UserPresenceManagerImpl: "
        private const val TICK_INTERVAL = 30L
    }
}
