/*
 * Filters incoming push messages by category and routes each accepted one to a handler: messaging,
 * fax, chat, cellular-call, voicemail and config-change pushes. isIntendedForUs decides whether a
 * push applies to the current user, isProcessablePushType says which categories this class handles
 * itself, and processMessageInternal dispatches them. Fax and chat work runs on an IO coroutine
 * scope, while voicemail and cell-call work runs as WorkerJobs. Config-change pushes are not
 * handled at once; they go into a PushAccumulator, which later hands them back as a set through
 * onAccumulate so one pass can run the refreshes. Managers are fetched from ServiceManager by
 * string key and cast on every use.
 */
package com.dortevik.android.asl.managers

import android.content.Context
import android.content.Intent

import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.base.account.generateAccountSipName
import com.dortevik.android.asl.chat.repository.IChatManager
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.events.ChatNotificationShowEvent
import com.dortevik.android.asl.events.MessagingLimitEvent
import com.dortevik.android.asl.executor.JobRunnable
import com.dortevik.android.asl.executor.WorkerJob
import com.dortevik.android.asl.faxes.events.InboundFaxNotificationEvent
import com.dortevik.android.asl.faxes.v2.managers.FaxManager
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.ConfigurationModel
import com.dortevik.android.asl.push.models.BasePushMessageModel
import com.dortevik.android.asl.push.models.ChatNotificationPushModel
import com.dortevik.android.asl.push.models.ConfigChangePush
import com.dortevik.android.asl.push.models.FaxPushModel
import com.dortevik.android.asl.push.models.MessagingLimitPush
import com.dortevik.android.asl.push.models.PushMessageModel
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.CollectionUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PushManager(context: Context) : AbsPushManager(context), PushAccumulator.AccumulatorListener<ConfigChangePush> {

    /**
     * The accumulator calls back into this class through onAccumulate. That is why the class
     * implements AccumulatorListener for ConfigChangePush.
     */
    private val mPushAccumulator = PushAccumulator(CONFIG_ACCUMULATE_TIMEOUT.toLong(), this)
    private val mPushManagerPlugin = PushManagerPlugin()

    /** IO scope with a supervisor job for push handling work */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * The base check must pass first. After that the category decides: messaging needs messaging
     * enabled in the configuration, fax needs a current account with faxes enabled, and chat needs
     * either chat feature toggle. Voicemail is always accepted, and any other category falls back
     * to matching the push's local number.
     */
    override fun isIntendedForUs(model: BasePushMessageModel): Boolean {
        val isIntended = super.isIntendedForUs(model)
        if(!isIntended) {
            return false
        }
        return when {
            isMessagingPush(model) -> shouldHandleMessagingPush(model)
            isFaxPush(model) -> shouldHandleFaxPush()
            isChatPush(model) -> shouldHandleChatPush()
            isVoicemailsPush(model) -> true
            else -> isPushLocalNumberIntendedForUs(model)
        }
    }


    private fun isMessagingPush(pushMessage: BasePushMessageModel): Boolean {
        // Both messaging categories go through the same configuration gate in
        // shouldHandleMessagingPush.
        return "messaging" == pushMessage.getCategory() || "messaging-limits" == pushMessage.getCategory()
    }

    private fun isFaxPush(pushMessage: BasePushMessageModel): Boolean {
        return "inbound_fax" == pushMessage.getCategory()
    }

    private fun isChatPush(pushMessage: BasePushMessageModel): Boolean {
        return "mattermost" == pushMessage.getCategory()
    }

    private fun shouldHandleFaxPush(): Boolean {
        val accountManager: IAccountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
        val currentAccount: AccountModel? = accountManager.currentAccount
        // With no current account this returns false, so fax pushes are dropped while no account
        // is loaded.
        return currentAccount != null && currentAccount.isFaxesEnabled
    }


    private fun shouldHandleChatPush(): Boolean {
        return Feature.CHAT_MATTERMOST.isEnabled || Feature.CHAT_KAZOO.isEnabled
    }


    /**
     * The categories listed here are claimed by this class. Any other category is left to the base
     * class's decision.
     */
    override fun isProcessablePushType(model: BasePushMessageModel): Boolean {
        return if (CollectionUtils.contains(
                arrayOf(
                    TAG_INCOMING_CELL_CALL,
                    "messaging",
                    "messaging-limits",
                    "config_change",
                    "inbound_fax",
                    "mattermost"
                ), model.category)
        ) true else super.isProcessablePushType(model)
    }


    private fun handleMessagingPush(pushModel: BasePushMessageModel) {
        // The login check happens here, so the plugin only sees messaging pushes for a logged-in
        // user.
        if (!isUserLoggedIn()) return
        mPushManagerPlugin.handleMessagingPush(pushModel)
    }

    /** Messaging limits push handler. */
    private fun handleMessagingLimitsPush(pushMessage: BasePushMessageModel) {
        // The cast assumes every push with the "messaging-limits" category was built as a
        // MessagingLimitPush. Any other type throws ClassCastException.
        val push: MessagingLimitPush = pushMessage as MessagingLimitPush
        eventBus.post(MessagingLimitEvent(push.getLimitMessage()))
    }


    override fun getCredentialLocalName(): String {
        val accountManager: IAccountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
        val currentAccount: AccountModel? = accountManager.currentAccount
        return "${currentAccount?.extension}@${currentAccount?.sipRealm}"
    }

    override fun getSipLocalName(): String {
        val accountManager: IAccountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
        val currentAccount: AccountModel? = accountManager.currentAccount
        return generateAccountSipName(currentAccount, "sip:")
    }

    /**
     * Each matched branch returns early, so the base implementation runs only for categories not
     * listed here. Each cast relies on the push model class that matches its category.
     */
    override fun processMessageInternal(model: BasePushMessageModel) {
        when (model.category) {
            TAG_INCOMING_CELL_CALL -> {
                handleIncomingCellCall(model as PushMessageModel)
                return
            }

            "messaging" -> {
                handleMessagingPush(model)
                return
            }

            "messaging-limits" -> {
                handleMessagingLimitsPush(model)
                return
            }

            "inbound_fax" -> {
                handleInboundFax(model as FaxPushModel)
                return
            }

            "config_change" -> {
                handleConfigChange(model as ConfigChangePush)
                return
            }

            "mattermost" -> {
                handleChatPush(model as ChatNotificationPushModel)
                return
            }
        }
        super.processMessageInternal(model)
    }

    private fun handleConfigChange(push: ConfigChangePush) {
        ASLog.d("FCM. Received config change push!")
        // No work happens yet. The accumulator delivers this push later, batched with others,
        // through onAccumulate.
        mPushAccumulator.accumulate(push)
    }

    private fun shouldHandleMessagingPush(model: BasePushMessageModel): Boolean {
        val configurationManager: IConfigurationManager =
            ServiceManager.getInstance().getManager("configuration") as IConfigurationManager
        // The configuration is read on every check, not cached in this class.
        return configurationManager.configuration.isMessagingEnabled
    }

    override fun isCallingModeSet(): Boolean {
        val accountManager: IAccountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
        val account: AccountModel? = accountManager.currentAccount
        // All four acceptance flags and onboarding must be true; a missing account gives false.
        return account != null && account.isInboundAccepted && account.isOutboundAccepted && account.is911Accepted && account.isOnboardingPassed
    }

    private fun handleInboundFax(model: FaxPushModel) {
        if (!isUserLoggedIn()) {
            return
        }
        // The notification event is posted before the background fetch starts, so listeners hear
        // about the fax without waiting for processFaxPush.
        eventBus.post(InboundFaxNotificationEvent(model))
        coroutineScope.launch {
            val faxManager: FaxManager = ServiceManager.getInstance()
                .getManagerV2("fax_manager") as FaxManager
            faxManager.processFaxPush(model.getId())
        }
    }

    private fun handleChatPush(pushModel: ChatNotificationPushModel) {
        if (!isUserLoggedIn()) {
            return
        }
        coroutineScope.launch {
            val chatManager: IChatManager = ServiceManager.getInstance()
                .getManagerV2("mattermost_chat") as IChatManager
            // processChatPush may return null, and an event is posted only for a non-null channel.
            // The channel update below is requested whenever the push carries a channel id,
            // whether or not a channel was returned.
            val channel = chatManager.processChatPush(pushModel)
            channel?.let {
                eventBus.post(ChatNotificationShowEvent(it))
            }
            pushModel.channelId?.let {
                chatManager.requestChannelUpdate(it)
            }
        }
    }


    override fun handleVoicemailMwi(model: PushMessageModel) {
        // The job carries the tag handle_voicemail_mwi_tag and is passed to
        // performJobWithReplacement.
        performJobWithReplacement(WorkerJob.Builder().runnable(
            object : JobRunnable() {
                override fun onJobRun() {
                    // Login is checked when the job runs, not when it is queued. A logout in
                    // between therefore skips the counter update.
                    if (!isUserLoggedIn()) {
                        return
                    }
                    voicemailsNotificationHelper.updateVoicemailCountersAndNotification(model.localNumber)
                }

                override fun onJobFinish() {}
            }
        ).tags("handle_voicemail_mwi_tag").build()
        )
    }

    fun handleIncomingCellCall(model: PushMessageModel) {
        val configurationManager: IConfigurationManager =
            ServiceManager.getInstance().getManager("configuration") as IConfigurationManager
        // With cell calling disabled, the push is logged and dropped, and no broadcast is sent.
        if (!configurationManager.configuration.isCellCallingModeEnabled) {
            ASLog.w("Cellular mode is disabled, won't handle incoming_cellular_call push")
            return
        }
        val job = WorkerJob.Builder.networkBuilder().runnable(object :
            JobRunnable() {
            // Written in onJobRun and read in onJobFinish. If the lookup returns null, the
            // broadcast carries a null contact_name.
            var name: String? = null
            override fun onJobRun() {
                name = getContactNameByNumber(model.getRemoteNumber(), model.remoteName)
            }

            override fun onJobFinish() {
                val broadcast = Intent("com.voxter.mobile.CELL_CALL_ACTION")
                // Setting the package limits delivery of the broadcast to receivers inside this
                // app.
                broadcast.setPackage(context.packageName)
                broadcast.putExtra("contact_name", name)
                context.sendBroadcast(broadcast)
            }
        }).build()
        performJob(job)
    }

    /**
     * Each push type only sets flags, so every refresh below runs at most once per batch. For
     * example, pushes of type "device" and "account" set processDeviceSettings twice and
     * processSecurity once, which ends in one getKazooAccountSettingsAsync call and one
     * updatePreferencesSecurityAsync call. Unknown types are ignored.
     */
    override fun onAccumulate(pushes: MutableSet<ConfigChangePush>) {
        var processDeviceSettings = false
        var processBoxList = false
        var processSecurity = false
        var processMessagingBoxes = false
        val manager: ServiceManager = ServiceManager.getInstance()
        val configurationManager: IConfigurationManager = manager.getManager("configuration") as IConfigurationManager
        val configuration: ConfigurationModel = configurationManager.configuration
        val accountPreferencesManager: IAccountPreferencesManager =
            manager.getManager("account_prefs") as IAccountPreferencesManager
        val accountManager: AccountManager = manager.getManager("account") as AccountManager
        val extensionManager: ExtensionManager = manager.getManager("extension_manager") as ExtensionManager
        val messagingSettingsManager: IMessagingSettingsManager =
            manager.getManagerV2("messaging_setting_manager") as IMessagingSettingsManager
        for (push: ConfigChangePush in pushes) {
            when(push.type) {
                "device" -> processDeviceSettings = true
                "callflow",
                "user" -> {
                    // This call sits inside the loop, so it runs once for each "callflow" or
                    // "user" push. For example, two "user" pushes give two requestBoxes calls but
                    // only one box-list refresh.
                    voicemailsNotificationHelper.requestBoxes()
                    processBoxList = true
                    processSecurity = true
                }

                "account" -> {
                    processDeviceSettings = true
                    processSecurity = true
                }

                "oomasmsbox" -> processMessagingBoxes = true
            }
        }


        if (processDeviceSettings) accountPreferencesManager.getKazooAccountSettingsAsync()
        if (processBoxList) {
            // Box preferences refresh only when messaging is enabled. The company list is fetched
            // only when there is a current account.
            if (configuration.isMessagingEnabled) messagingSettingsManager.updateBoxPreferences()
            accountManager.getCurrentAccount()?.let { extensionManager.retrieveCompanyListAsync(it) }
        }
        if (processSecurity) {
            accountManager.updatePreferencesSecurityAsync()
        }
        if (processMessagingBoxes) {
            // configuration was read before the loop, so this tests the state before any messaging
            // is enabled in this pass. If the box-list step also ran with messaging enabled,
            // updateBoxPreferences is called twice in one batch.
            if (!configuration.isMessagingEnabled) {
                // Messaging is not enabled yet, so enable it before updating the boxes
                (manager.getManager("messaging_manager") as IMessagingManager).enableMessagingIfNeeded()
            }
            messagingSettingsManager.updateBoxPreferences()
        }
    }

    companion object {
        /**
         * The same constant is matched in isProcessablePushType and processMessageInternal, so
         * changing it changes both checks.
         */
        const val TAG_INCOMING_CELL_CALL: String = "incoming_cellular_call"
        private const val TAG_APP_NAME: String = "com.dortevik.office.voip"
        /**
         * Converted to Long and passed to PushAccumulator as its accumulation timeout.
         */
        private const val CONFIG_ACCUMULATE_TIMEOUT: Int = 5000
    }
}
