package com.dortevik.android.asl.managers

import android.content.Context
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.generateAccountSipName
import com.dortevik.android.asl.events.PushNotifReceivedEvent
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.managers.interfaces.IContactsManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.managers.interfaces.IPushManager
import com.dortevik.android.asl.push.models.BasePushMessageModel
import com.dortevik.android.asl.push.models.PushMessageModel
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.ContactUtils

/**
 * Push handling shared by the apps: every push is logged and announced with a
 * PushNotifReceivedEvent; a push meant for the logged-in user and of a handled type is then
 * processed. The base handles incoming-call pushes (the body pushes that carry a call id),
 * voicemail waiting pushes and test pushes; subclasses add their own types by overriding
 * isProcessablePushType and processMessageInternal.
 */
abstract class AbsPushManager(context: Context) : AbsManager(context), IPushManager {

    protected val voicemailsNotificationHelper = VoicemailsNotificationHelper()

    override fun handleMessage(model: BasePushMessageModel) {
        ASLog.d("$LOG_TAG push received: $model")
        loggerManager.logCSLEventSystemRemoteNotification(PUSH_OWNER, model.category, model.data)
        eventBus.post(PushNotifReceivedEvent(model))

        if (!isIntendedForUs(model)) {
            ASLog.w("$LOG_TAG push is not intended for the current user: ${model.category}")
            return
        }
        if (!isProcessablePushType(model)) {
            ASLog.w("$LOG_TAG push type is not handled: ${model.category}")
            return
        }
        processMessageInternal(model)
    }

    /**
     * Test pushes are for whoever runs the app; every other push needs a logged-in user.
     */
    protected open fun isIntendedForUs(model: BasePushMessageModel): Boolean {
        if (isTestPush(model)) {
            return true
        }
        return isUserLoggedIn()
    }

    protected open fun isProcessablePushType(model: BasePushMessageModel): Boolean =
        isIncomingCallPush(model) || isVoicemailsPush(model) || isTestPush(model)

    protected open fun processMessageInternal(model: BasePushMessageModel) {
        when {
            isIncomingCallPush(model) -> handleIncomingCallPush(model as PushMessageModel)
            isVoicemailsPush(model) -> handleVoicemailMwi(model as PushMessageModel)
            isTestPush(model) -> ASLog.d("$LOG_TAG test push received")
            else -> ASLog.w("$LOG_TAG no handler for push ${model.category}")
        }
    }

    /**
     * Local name of the user's credentials, "extension@realm".
     */
    abstract fun getCredentialLocalName(): String

    /**
     * The user's SIP address, "sip:user@realm".
     */
    abstract fun getSipLocalName(): String

    /**
     * Whether the user finished choosing how calls reach them, so calls can be offered.
     */
    abstract fun isCallingModeSet(): Boolean

    /**
     * A voicemail waiting indication for a box of the user.
     */
    abstract fun handleVoicemailMwi(model: PushMessageModel)

    protected fun isUserLoggedIn(): Boolean {
        val loginManager = ServiceManager.getInstance().getManager("login") as ILoginManager?
        return loginManager?.isUserSessionActive ?: false
    }

    protected fun isTestPush(model: BasePushMessageModel): Boolean = TAG_TEST_PUSH == model.category

    protected fun isVoicemailsPush(model: BasePushMessageModel): Boolean =
        model is PushMessageModel && model.category in VOICEMAIL_CATEGORIES

    /**
     * An incoming call is announced by a push that carries the call's id and caller.
     */
    protected fun isIncomingCallPush(model: BasePushMessageModel): Boolean =
        model is PushMessageModel && !model.pushId.isNullOrEmpty() && !model.remoteNumber.isNullOrEmpty()
                && model.category !in VOICEMAIL_CATEGORIES && !isTestPush(model)

    /**
     * A push names the local number (or SIP address) it is for; one without a local number is for
     * every device of the user.
     */
    protected fun isPushLocalNumberIntendedForUs(model: BasePushMessageModel): Boolean {
        val localNumber = model.localNumber
        if (localNumber.isNullOrEmpty()) {
            return true
        }
        val account = (ServiceManager.getInstance().getManager("account") as IAccountManager).getCurrentAccount()
            ?: return false
        val pushName = stripSipScheme(localNumber)
        val ownNames = listOf(
            stripSipScheme(getSipLocalName()),
            stripSipScheme(getCredentialLocalName()),
            stripSipScheme(account.generateAccountSipName())
        )
        if (ownNames.any { it.isNotEmpty() && it.equals(pushName, ignoreCase = true) }) {
            return true
        }
        // A local number given as a phone number is compared with the login and messaging DID.
        return ContactUtils.compareNumbers(account.login, localNumber) ||
                (!account.messagingDID.isNullOrEmpty() && ContactUtils.compareNumbers(account.messagingDID, localNumber))
    }

    /**
     * The name of the contact with the number, or the given name, or the number itself.
     */
    protected fun getContactNameByNumber(number: String?, defaultName: String?): String? {
        if (!number.isNullOrEmpty()) {
            val contactsManager = ServiceManager.getInstance().getManager("contacts") as IContactsManager
            val contact = contactsManager.getContactsByNumber(number, false).firstOrNull()
            if (contact != null && contact.name.isNotEmpty()) {
                return contact.name
            }
        }
        return if (!defaultName.isNullOrEmpty()) defaultName else number
    }

    private fun handleIncomingCallPush(model: PushMessageModel) {
        if (!isCallingModeSet()) {
            ASLog.w("$LOG_TAG calling mode is not set, incoming call push ignored")
            return
        }
        if (!isPushLocalNumberIntendedForUs(model)) {
            ASLog.w("$LOG_TAG incoming call push for another number ignored")
            return
        }
        val callId = model.pushId ?: return
        val callManager = ServiceManager.getInstance().getManager("call") as ICallManager
        callManager.handleIncomingCall(
            model.remoteName,
            model.remoteNumber,
            model.inceptionNumber ?: "",
            callId,
            model.distinctiveRingtoneUrl
        )
    }

    private val loggerManager: ILoggerManager
        get() = ServiceManager.getInstance().getManager("logger") as ILoggerManager

    private fun stripSipScheme(name: String?): String =
        name.orEmpty().removePrefix(SIP_SCHEME).removePrefix(SIPS_SCHEME)

    companion object {
        private const val LOG_TAG = "AbsPushManager:"
        private const val PUSH_OWNER = "FCM"
        private const val SIP_SCHEME = "sip:"
        private const val SIPS_SCHEME = "sips:"
        const val TAG_TEST_PUSH = "test_push"
        private val VOICEMAIL_CATEGORIES = setOf("voicemail", "mwi", "new_voicemail")
    }
}
