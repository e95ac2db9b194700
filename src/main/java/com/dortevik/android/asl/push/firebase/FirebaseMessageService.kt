/*
 * Receives Firebase Cloud Messaging callbacks and routes them to the library's managers. A
 * non-empty data payload is parsed into a push model and given to the push manager. A refreshed
 * token triggers re-registration for the current account through the token manager. Each manager
 * is fetched from the ServiceManager singleton on every property read rather than held in a field.
 */
package com.dortevik.android.asl.push.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IPushManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.push.api.PushModelParser
import com.dortevik.android.asl.pushtoken.PushTokenManager
import com.dortevik.android.asl.utils.ASLog

internal class FirebaseMessageService : FirebaseMessagingService() {
    private val serviceManager: ServiceManager = ServiceManager.getInstance()
    private val pushModelParser: PushModelParser = PushModelParser()

    /**
     * The getter resolves the manager on each access, and the unchecked cast throws if the
     * registered object is not an IPushManager.
     */
    private val pushManager: IPushManager
        get() = serviceManager.getManager("push_notification") as IPushManager

    private val pushTokenManager: PushTokenManager
        get() = serviceManager.getManagerV2("push_token_v2") as PushTokenManager

    private val currentAccount: AccountModel?
        get() = (serviceManager.getManager("account") as IAccountManager).currentAccount

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        ASLog.d("FirebaseMessageService: FCM: Message received data: ${remoteMessage.data}")
        ASLog.d("FirebaseMessageService: FCM: Message received notification: ${remoteMessage.notification}")
        val data: Map<String, String> = remoteMessage.data
        // Notification-only messages, with an empty data map, are only logged and never reach the
        // push manager.
        if (data.isNotEmpty()) {
            // The error log runs when the parser returns null, meaning the payload could not be
            // turned into a push model.
            pushModelParser.createPushModel(data)?.let { pushManager.handleMessage(it) }
                ?: run { ASLog.e("FirebaseMessageService: FCM: push is invalid.") }
        }
        ASLog.d("FirebaseMessageService: FCM: processing finished.")
    }

    override fun onNewToken(token: String) {
        ASLog.d("FirebaseMessageService: FCM: onNewToken: new token: $token")
        // Without a current account the new token is dropped; the token string itself is not
        // passed on, because the token manager generates its own token.
        currentAccount?.let { account ->
            val isTokenRegistrationAvailable = pushTokenManager.updateTokenRegistration(account)
            // False only means registration is unavailable; a true result says nothing about
            // whether the asynchronous registration later succeeds.
            if (!isTokenRegistrationAvailable) {
                ASLog.w("FirebaseMessageService: FCM: onNewToken: executePushProxyCommand: could not start registering push: Google service is not available")
            }
        }
    }
}
