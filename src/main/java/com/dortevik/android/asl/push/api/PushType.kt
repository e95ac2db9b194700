/*
 * Classifies a push payload map into one of four kinds by checking keys in a fixed priority order.
 * PushModelParser switches on the result to choose a builder.
 */
package com.dortevik.android.asl.push.api

sealed class PushType {
    sealed class NotificationType : PushType() {
        object MsgNotificationPush : NotificationType()
        object ChatNotificationPush : NotificationType()
    }
    class CategoryPush(val category: String) : PushType()
    class BodyPush(val body: String) : PushType()
    object InvalidPush : PushType()

    companion object {
        fun from(pushData: Map<String, String>): PushType {
            val pushNotificationInfoKey = pushData[PUSH_NOTIFICATION].orEmpty()
            val pushCategoryKey = pushData[PUSH_CATEGORY].orEmpty()
            // A non-empty notification key wins outright. In that case only the categories
            // "messaging" and "mattermost" are valid, so notification plus "inbound_fax" gives
            // InvalidPush, not CategoryPush. After that, a non-empty category wins, then a
            // non-empty body. Empty values count as absent.
            return when {
                pushNotificationInfoKey.isNotEmpty() -> when (pushCategoryKey) {
                    "messaging" -> NotificationType.MsgNotificationPush
                    "mattermost" -> NotificationType.ChatNotificationPush
                    else -> InvalidPush
                }
                pushCategoryKey.isNotEmpty() -> CategoryPush(pushCategoryKey)
                pushData[PUSH_BODY].orEmpty().isNotEmpty() -> BodyPush(pushData[PUSH_BODY].orEmpty())
                else -> InvalidPush
            }
        }
    }
}
