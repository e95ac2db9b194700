/*
 * Keeps a websocket open to a push server, subscribes the current account to a fixed set of
 * bindings, and turns incoming events into refresh calls on other managers. start() marks the
 * manager as started under a lock and queues a background job that opens the socket and sends one
 * subscribe request per binding. release() stops the socket and clears that flag. Each outgoing
 * request is JSON with a fresh request id, the stored access token, an action and optional
 * account/binding data. Each incoming message is parsed, dispatched by its subscribed key, and
 * then followed by a ChatManagerRetryEvent on the event bus.
 */
package com.dortevik.android.asl.managers

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.chat.events.ChatManagerRetryEvent
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.devices.interactor.DevicesInteractor
import com.dortevik.android.asl.executor.JobRunnable
import com.dortevik.android.asl.executor.WorkerJob
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.android.asl.managers.interfaces.IBlackholeNotificationsManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.users.UsersInteractor
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.v2.framework.WebSocketWrapper
import java.util.UUID

@Suppress("NON_EXHAUSTIVE_WHEN")
class NotificationsBlackholeWebsocketManager(
    context: Context
) : AbsManager(context), IBlackholeNotificationsManager {

    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * The wrapper calls performPingAction on the PING_INTERVAL schedule and hands every received
     * text frame to onMessage. This instance also serves as the lock that guards isStarted.
     */
    private val webSocket: WebSocketWrapper =
        WebSocketWrapper(
            WebAPIHelper.getInstance().getOkHttpClient(),
            ApiServiceDI().websocketUrl,
            PING_INTERVAL,
            object : WebSocketWrapper.ClientBridge {

                override fun performPingAction() {
                    ASLog.d("Blackhole, webSocket: ping")
                    // Pings go through the same token check as subscriptions, so while no access
                    // token is stored, no ping is sent.
                    sendData("ping", null)
                }

                override fun onMessage(
                    wrapper: WebSocketWrapper,
                    message: String
                ) {
                    // A malformed frame makes Gson throw here, so neither processEvent nor the bus
                    // post runs for it.
                    val event = gson.fromJson(message, BlackholeEvent::class.java)
                    processEvent(event)
                    // Posted after every parsed frame, whatever its action or key, including
                    // frames that processEvent ignores.
                    serviceManager.eventBus.post(ChatManagerRetryEvent())
                }
            }
        )

    private val usersInteractor: UsersInteractor by lazy { UsersInteractor() }

    private val devicesInteractor: DevicesInteractor = DevicesInteractor.getInstance()

    /**
     * Read and written only inside synchronized(webSocket), in start() and release().
     */
    private var isStarted = false

    /**
     * These getters look up the manager on every access instead of caching it.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val accountManager: AccountManager
        get() = ServiceManager.getInstance().getManager("account") as AccountManager

    private val accountPreferencesManager: IAccountPreferencesManager
        get() = serviceManager.getManager("account_prefs") as IAccountPreferencesManager

    private val configurationManager: IConfigurationManager
        get() = serviceManager.getManager("configuration") as IConfigurationManager

    private val messagingSettingsManager: IMessagingSettingsManager
        get() = serviceManager.getManagerV2("messaging_setting_manager") as IMessagingSettingsManager

    private val messagingManager: IMessagingManager
        get() = serviceManager.getManager("messaging_manager") as IMessagingManager

    val extensionManager: ExtensionManager
        get() = ServiceManager.getInstance().getManager("extension_manager") as ExtensionManager

    override fun start() {
        // The flag is set under the lock before the job is queued, so concurrent start() calls
        // queue only one connect-and-subscribe job. release() clears it, so a start() after
        // release() connects and subscribes again.
        synchronized(webSocket) {
            if (isStarted) {
                ASLog.d("Blackhole, webSocket: already started")
                return
            } else {
                isStarted = true
            }
        }
        ASLog.d("Blackhole, webSocket: starting")
        // Subscriptions are sent only after webSocket.start() returns, in the same job. Each one
        // is silently skipped if there is no current account or no token at that moment.
        mJobManager.addJobInBackground(WorkerJob.Builder.webApiBuilder()
            .runnable(object : JobRunnable() {
                override fun onJobRun() {
                    webSocket.start()
                    // No branch in processEvent handles this binding, so its events are only
                    // logged and then trigger the retry event.
                    subscribe("presence.dialog")

                    subscribe(EVENT_DOC_CREATED_USER)
                    subscribe(EVENT_DOC_EDITED_USER)

                    subscribe(EVENT_DOC_EDITED_VMBOX)

                    subscribe(EVENT_DOC_CREATED_DEVICE)
                    subscribe(EVENT_DOC_EDITED_DEVICE)

                    subscribe(EVENT_DOC_EDITED_ACCOUNT)
                }

                override fun onJobFinish() {}
            })
            .build())
    }

    override fun release(): Boolean {
        // The socket is stopped before the flag is cleared, so a concurrent start() sees the
        // manager as still started until the stop has run.
        webSocket.stop()
        synchronized(webSocket) {
            isStarted = false
        }
        return true
    }

    private fun sendData(
        data: BlackholeRequestData
    ) {
        val dataJson = gson.toJson(data)
        webSocket.sendData(dataJson)
    }

    private fun sendData(
        action: String,
        data: BlackholeRequestDataInner?
    ) {
        // The token is read fresh for every request, so a refreshed token takes effect on the next
        // send.
        val accessToken = ApiTokenStore.getAccessToken()
        if (TextUtils.isEmpty(accessToken)) {
            return
        }
        // A new random id is generated for every request, so two identical subscribes still carry
        // different ids.
        val requestId = UUID.randomUUID().toString()
        // TextUtils.isEmpty also returns true for null, so this line is reached only with a
        // non-empty token.
        sendData(BlackholeRequestData(requestId, accessToken!!, action, data))
    }

    private fun performSubscribeAction(
        action: String,
        binding: String
    ) {
        val currentAccount = accountManager.getCurrentAccount()
        if (currentAccount == null) {
            return
        }
        val accountId = currentAccount.accountId
        // For example, binding object.doc_edited.user produces data {account_id: <current id>,
        // binding: object.doc_edited.user}, wrapped with action subscribe.
        sendData(action, BlackholeRequestDataInner(accountId, binding))
    }

    private fun subscribe(
        binding: String
    ) {
        performSubscribeAction("subscribe", binding)
    }

    private fun processEvent(event: BlackholeEvent) {
        ASLog.d("Blackhole event action ${event.action}")
        ASLog.d("Blackhole event subscribedKey ${event.subscribedKey}")
        ASLog.d("Blackhole event name ${event.name}")

        // Dispatch below never reads data, so an event without it is still handled by its key.
        if (event.data == null) {
            ASLog.d("Blackhole event data is null!!!")
        } else {
            ASLog.d("BlackholeEventData type ${event.data.type}")
            ASLog.d("BlackholeEventData id ${event.data.id}")
            ASLog.d("BlackholeEventData account_id ${event.data.accountId}")
            ASLog.d("BlackholeEventData rev ${event.data.rev}")
        }

        // Only frames whose action is exactly "event" are dispatched; any other action stops here
        // after logging.
        if (MESSAGE_ACTION_EVENT != event.action) {
            return
        }

        // The when has no else, so keys outside these six fall through silently. For example,
        // subscribed_key object.doc_created.device runs onEventDeviceUpdated.
        when (event.subscribedKey) {
            EVENT_DOC_CREATED_DEVICE,
            EVENT_DOC_EDITED_DEVICE -> onEventDeviceUpdated()
            EVENT_DOC_CREATED_USER,
            EVENT_DOC_EDITED_USER -> onEventUsersUpdated()
            EVENT_DOC_EDITED_ACCOUNT -> onEventAccountConfigUpdated()
            EVENT_DOC_EDITED_VMBOX -> onEventVoicemailBoxesUpdated()
        }
    }

    private fun onEventUsersUpdated() {
        usersInteractor.updateUsersByRevisionsAsync()
    }

    private fun onEventVoicemailBoxesUpdated() {
    }

    private fun onEventAccountConfigUpdated() {
        // Runs on a background job because it calls several managers in turn. Account settings are
        // fetched first, then messaging is handled, then the company list is fetched, and finally
        // security preferences are updated.
        mJobManager.addJobInBackground(WorkerJob.Builder.webApiBuilder()
            .runnable(object : JobRunnable() {
                override fun onJobRun() {
                    accountPreferencesManager.getKazooAccountSettingsAsync()
                    // When messaging is already enabled, only the box preferences are refreshed.
                    // Otherwise the messaging manager is asked to enable messaging if needed.
                    if (configurationManager.configuration.isMessagingEnabled) {
                        messagingSettingsManager.updateBoxPreferences()
                    } else {
                        messagingManager.enableMessagingIfNeeded()
                    }
                    val currentAccount = accountManager.getCurrentAccount()
                    // Without a current account, the company list step is skipped, but the
                    // security update still runs.
                    if (currentAccount != null) {
                        extensionManager.retrieveCompanyListAsync(currentAccount)
                    }
                    accountManager.updatePreferencesSecurityAsync()
                }

                override fun onJobFinish() {}
            })
            .build())
    }

    private fun onEventDeviceUpdated() {
        devicesInteractor.updateDevicesByRevisionsAsync()
    }

    private companion object {

        @Deprecated("Not compatible with AE")
        private const val PING_INTERVAL = 30000L

        @Deprecated("Not compatible with AE")
        private const val MESSAGE_ACTION_EVENT = "event"

        /**
         * Each value below is used both as the binding sent in a subscribe request and as the
         * subscribed_key matched in processEvent.
         */
        @Deprecated("Not compatible with AE")
        const val EVENT_DOC_CREATED_USER = "object.doc_created.user"
        @Deprecated("Not compatible with AE")
        const val EVENT_DOC_EDITED_USER = "object.doc_edited.user"
        @Deprecated("Not compatible with AE")
        const val EVENT_DOC_EDITED_VMBOX = "object.doc_edited.vmbox"
        @Deprecated("Not compatible with AE")
        const val EVENT_DOC_CREATED_DEVICE = "object.doc_created.device"
        @Deprecated("Not compatible with AE")
        const val EVENT_DOC_EDITED_DEVICE = "object.doc_edited.device"
        @Deprecated("Not compatible with AE")
        const val EVENT_DOC_EDITED_ACCOUNT = "object.doc_edited.account"
    }

    /**
     * Shape of an incoming frame. action and subscribed_key decide dispatch; name and data are
     * only logged.
     */
    @SuppressWarnings("unused")
    private data class BlackholeEvent(
        @SerializedName("action") val action: String = "",
        @SerializedName("subscribed_key") val subscribedKey: String = "",
        @SerializedName("subscription_key") val subscribtionKey: String = "",
        @SerializedName("name") val name: String = "",
        @SerializedName("routing_key") val routingKey: String = "",
        @SerializedName("data") val data: BlackholeEventData? = null
    )

    @SuppressWarnings("unused")
    private data class BlackholeEventData(
        @SerializedName("type") val type: String = "",
        @SerializedName("id") val id: String = "",
        @SerializedName("account_id") val accountId: String = "",
        @SerializedName("rev") val rev: String = ""
    )

    /**
     * Shape of every outgoing request. data is null for pings and holds account and binding for
     * subscribes.
     */
    @SuppressWarnings("unused")
    private data class BlackholeRequestData(
        @SerializedName("request_id") val requestId: String,
        @SerializedName("auth_token") val authToken: String,
        @SerializedName("action") val action: String,
        @SerializedName("data") val data: BlackholeRequestDataInner?
    )

    @SuppressWarnings("unused")
    private data class BlackholeRequestDataInner(
        @SerializedName("account_id") val accountId: String,
        @SerializedName("binding") val binding: String
    )
}
