/*
 * Turns a flat string payload map into a typed push model, or null when the payload cannot be
 * classified. createPushModel asks PushType.from which kind the map is. It then hands off to one
 * builder per kind: messaging or chat notifications, category pushes, or body pushes. Each builder
 * reads its own keys and calls setPushBaseParameters with the same map for the common fields. Only
 * the body path needs the current account, which it fetches through the account manager registered
 * under "account" in the ServiceManager singleton.
 */
package com.dortevik.android.asl.push.api

import android.text.TextUtils
import com.google.gson.Gson
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.generateAccountSipName
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.push.setPushBaseParameters
import com.dortevik.android.asl.push.models.BasePushMessageModel
import com.dortevik.android.asl.push.models.ChatNotificationPushModel
import com.dortevik.android.asl.push.models.ConfigChangePush
import com.dortevik.android.asl.push.models.FaxPushModel
import com.dortevik.android.asl.push.models.MessagingLimitPush
import com.dortevik.android.asl.push.models.MessagingNotificationPushModel
import com.dortevik.android.asl.push.models.MessagingPushModel
import com.dortevik.android.asl.push.models.NotificationPushModel
import com.dortevik.android.asl.push.models.PushMessageModel

class PushModelParser {
    private val serviceManager = ServiceManager.getInstance()
    /**
     * Looked up again on every call rather than cached. A manager that is not an IAccountManager
     * makes the cast throw.
     */
    private fun getAccountManager(): IAccountManager {
        return serviceManager.getManager("account") as IAccountManager
    }
    private fun getCurrentAccount(): AccountModel = getAccountManager().currentAccount
    private val gson = Gson()

    /**
     * The when is exhaustive over the sealed PushType, so adding a subtype forces a new branch
     * here. Only InvalidPush yields null.
     */
    fun createPushModel(pushData: Map<String, String>): BasePushMessageModel? {
        val pushType = PushType.from(pushData)
        return when (pushType) {
            is PushType.NotificationType -> createNotificationPushModel(pushType, pushData)
            is PushType.CategoryPush -> createCategoryPushModel(pushType.category, pushData)
            is PushType.BodyPush -> createBodyPushModel(pushType.body, pushData)
            PushType.InvalidPush -> null
        }
    }

    private fun createNotificationPushModel(pushType: PushType.NotificationType, pushData: Map<String, String>): BasePushMessageModel {
        return when (pushType) {
            PushType.NotificationType.MsgNotificationPush -> createMessagingNotificationPushModel(pushData)
            PushType.NotificationType.ChatNotificationPush -> createChatNotificationPushModel(pushData)
        }
    }

    private fun createMessagingNotificationPushModel(pushData: Map<String, String>): BasePushMessageModel {
        // The notification JSON and the remote number list come from the gson helpers. A repeated
        // number in the list collapses when turned into a set below.
        val notification = gson.parseModel(pushData[PUSH_NOTIFICATION], NotificationPushModel::class.java)
        val remoteNumbers = gson.parseList(pushData[PUSH_REMOTE_NUMBER_MESSAGING])
        // hasMedia only checks that the media key exists, so a present but empty value still
        // counts as media.
        return MessagingNotificationPushModel(
            msgId = pushData[PUSH_MSG_ID],
            remoteNumber = remoteNumbers?.toSet(),
            fromNumber = pushData[PUSH_FROM_NUMBER],
            hasMedia = pushData.contains(PUSH_MEDIA),
            direction = pushData[PUSH_DIRECTION],
            notification = notification
        ).also { it.setPushBaseParameters(pushData) }
    }

    private fun createChatNotificationPushModel(pushData: Map<String, String>): BasePushMessageModel {
        val notification = gson.parseModel(pushData[PUSH_NOTIFICATION], NotificationPushModel::class.java)
        // Unlike the messaging path, which only tests whether the key is present, chat pushes
        // parse the media value into an object.
        val media = gson.parseModel(pushData[PUSH_MEDIA], ChatNotificationPushModel.Media::class.java)
        return ChatNotificationPushModel(
            channelId = pushData[PUSH_CHANNEL_ID],
            id = pushData[PUSH_ID],
            remoteNumber = pushData[PUSH_REMOTE_NUMBER],
            media = media,
            notification = notification
        ).also { it.setPushBaseParameters(pushData) }
    }

    private fun createCategoryPushModel(category: String, pushData: Map<String, String>): BasePushMessageModel {
        // Unknown categories fall through to the generic model. A "config_change" push must carry
        // a "type" key, because `!!` throws NullPointerException when it is absent.
        val pushModel: BasePushMessageModel = when (category) {
            "messaging" -> MessagingPushModel()
            "messaging-limits" -> MessagingLimitPush(pushData[PUSH_MESSAGING_INFO])
            "inbound_fax" -> FaxPushModel.from(pushData)
            "config_change" -> ConfigChangePush(pushData[PUSH_CONFIG_TYPE]!!)
            else -> createBasePushMessage(pushData)
        }
        // Runs after any category branch, so category-specific models also get the common fields.
        pushModel.setPushBaseParameters(pushData)
        return pushModel
    }

    private fun createBodyPushModel(body: String, pushData: Map<String, String>): BasePushMessageModel {
        val model = PushMessageModel()
        // The body path passes the body and the current account's SIP name into the base
        // parameters. This makes it the only path that needs a current account.
        model.setPushBaseParameters(pushData, body, getCurrentAccount().generateAccountSipName())

        model.apply {
            // Caller details come from hyphenated keys, and the push id is taken from "call-id"
            // rather than "push_id".
            remoteNumber = pushData[PUSH_CALLER_ID_NUMBER]
            remoteName = pushData[PUSH_CALLER_ID_NAME]
            pushId = pushData[PUSH_CALL_ID]
        }

        return model
    }

    private fun createBasePushMessage(pushData: Map<String, String>): BasePushMessageModel {
        val model = PushMessageModel()
        model.setPushBaseParameters(pushData)
        model.apply {
            remoteName = pushData[PUSH_REMOTE_NAME]
            remoteNumber = pushData[PUSH_REMOTE_NUMBER]
            inceptionNumber = pushData[PUSH_INCEPTION_NUMBER]
            distinctiveRingtoneUrl = pushData[PUSH_DISTINCTIVE_RING_TONE_URL]
            // A missing key gives false. A present value is true only if it reads "true", ignoring
            // case.
            callRaingModeEnabled = pushData[PUSH_CALL_RATING_MODE]?.toBoolean() ?: false
            logLevel = pushData[PUSH_LOG_LEVEL]
            val savedMsgs = pushData[PUSH_SAVED_MSGS]
            // A count is set only for a non-empty, all-digit value. Otherwise it keeps its
            // default. A value like "99999999999" passes the digit check but overflows Int, so
            // toIntOrNull returns null and it is stored as 0.
            if (!savedMsgs.isNullOrEmpty() && TextUtils.isDigitsOnly(savedMsgs)) {
                this.savedMsgs = savedMsgs.toIntOrNull() ?: 0
            }
            // Fall back to the old key when the new-format count is missing or empty
            val newMsgs = pushData[PUSH_NEW_MSGS_NEW_FORMAT].let {
                // For example, with New_msgs="" and new_msgs="3", the fallback yields "3" and
                // newMsgs becomes 3.
                if (it.isNullOrEmpty()) {
                    pushData[PUSH_NEW_MSGS_OLD_FORMAT]
                } else {
                    it
                }
            }
            if (!newMsgs.isNullOrEmpty() && TextUtils.isDigitsOnly(newMsgs)) {
                this.newMsgs = newMsgs.toIntOrNull() ?: 0
            }
            // Generic pushes take their id from "push_id".
            pushId = pushData[PUSH_ID]
        }
        return model
    }
}
