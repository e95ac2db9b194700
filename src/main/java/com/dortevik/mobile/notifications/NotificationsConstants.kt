/*
 * Holds the app's fixed notification ids and builds notification channel and channel-group id
 * strings. Each public id property joins a private prefix with the postfix "office" on every read.
 * The deprecated NotificationChannelId adds a third part: a random number stored in preferences
 * under its prefix, which recreate replaces, restore reloads and remove clears. Its id reads that
 * number directly, so until restore or recreate runs, the id ends in the text "null".
 * NotificationType is the separate enum that callers pass to pick a channel.
 */
package com.dortevik.mobile.notifications

import com.dortevik.android.asl.managers.PreferencesManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.utils.ASLog
import java.security.SecureRandom

object NotificationsConstants {

  /**
   * Ids for posting notifications. Posting under an id already shown replaces that notification,
   * and all the values here are distinct, so each kind of notification replaces only its own.
   */
  object Ids {
    const val CELL_CALL_ID = 440
    const val DIDS_CHANGED_ID = 441
    const val MESSAGES_ERROR_ID = 442
    const val MESSAGES_OUT_ID = 443
    const val MESSAGES_IN_ID = 444
    const val MESSAGING_LIMIT_ID = 446

    const val CHAT_GROUP_ID = 221
    const val CHAT_ID = 222

    const val CALL_NOTIF_ID = 999
    const val CALL_INCOMING_NOTIF_ID = 1000

    const val AUTO_LOGOUT_NOTIF_ID = 888
    const val AUTO_LOGOUT_ERROR_NOTIF_ID = 889

    const val MESSAGES_GROUP_ID = 445

    const val MISSED_CALLS_ID = 777
    const val MISSED_CALLS_RESTRICTIONS_ID = 333
    const val REQUESTED_BLUETOOTH_PERM_ID = 556
    const val MISSED_CALLS_PERM_ID = 555

    const val UNREAD_FAX_ID = 1010
  }

  object Channels {

    private const val NOTIFICATION_CHANNEL_ACTIVE_CALL_ID_V1 = "notif_active_call_"

    private const val NOTIFICATION_CHANNEL_ACTIVE_CALL_ID = "notif_active_call_v2_"
    private const val NOTIFICATION_CHANNEL_APP_EVENTS_ID = "notif_app_events_"
    private const val NOTIFICATION_CHANNEL_CALL_ID_V1 = "notif_incoming_call_"
    private const val NOTIFICATION_CHANNEL_CALL_ID_V2 = "notif_incoming_call_v2_"
    private const val NOTIFICATION_CHANNEL_MESSAGES_ID = "notif_messages_"
    private const val NOTIFICATION_CHANNEL_CHAT_ID = "notif_chat_"

    private const val NOTIFICATION_CHANNEL_INCOMING_CALL_ID = "notif_incoming_call_v3_"
    private const val NOTIFICATION_CHANNEL_INCOMING_CUSTOM_SOUND_CALL_ID =
      "notif_incoming_call_v3_default_app_ringtone"

    private const val NOTIFICATION_CHANNEL_GROUP_INCOMING_CALL_ID = "notif_incoming_call_group_"
    private const val NOTIFICATION_CHANNEL_GROUP_APP_EVENTS_ID = "notif_app_events_group_"
    private const val NOTIFICATION_CHANNEL_GROUP_MESSAGES_ID = "notif_messages_group_"
    private const val NOTIFICATION_CHANNEL_GROUP_CHAT_ID = "notif_chat_group_"

    val messagesChannelIdV4 = NotificationChannelId(
        NOTIFICATION_CHANNEL_MESSAGES_ID,
        NotificationChannelType.Messaging
    )

    val chatChannelIdV4 = NotificationChannelId(
        NOTIFICATION_CHANNEL_CHAT_ID,
        NotificationChannelType.Chat
    )

    val appEventChannelIdV4 = NotificationChannelId(
        NOTIFICATION_CHANNEL_APP_EVENTS_ID,
        NotificationChannelType.AppEvent
    )

    /**
     * Built on the first active-call prefix, "notif_active_call_", not the v2 prefix that
     * activeCallChannelId uses.
     */
    val activeCallChannelIdV4 = NotificationChannelId(
        NOTIFICATION_CHANNEL_ACTIVE_CALL_ID_V1,
        NotificationChannelType.ActiveCall
    )

    val incomingCallForAppSoundChannelIdV4 = NotificationChannelId(
        NOTIFICATION_CHANNEL_INCOMING_CUSTOM_SOUND_CALL_ID,
        NotificationChannelType.IncomingForCustomSound
    )

    /**
     * Getters rebuild the string on each read; for example, this one yields
     * "notif_incoming_call_group_office".
     */
    val incomingCallChannelGroupId: String
      get() = (NOTIFICATION_CHANNEL_GROUP_INCOMING_CALL_ID
          + postfix)

    val appEventsChannelGroupId: String
      get() = (NOTIFICATION_CHANNEL_GROUP_APP_EVENTS_ID
          + postfix)

    val messagesChannelGroupId: String
      get() = (NOTIFICATION_CHANNEL_GROUP_MESSAGES_ID
          + postfix)

    val chatChannelGroupId: String
      get() = (NOTIFICATION_CHANNEL_GROUP_CHAT_ID
          + postfix)

    val incomingCallChannelIdPrefix: String
      get() = (NOTIFICATION_CHANNEL_INCOMING_CALL_ID
          + postfix)

    val activeCallChannelId: String
      get() = (NOTIFICATION_CHANNEL_ACTIVE_CALL_ID
          + postfix)

    val appEventsChannelIdPrefix: String
      get() = (NOTIFICATION_CHANNEL_APP_EVENTS_ID
          + postfix)

    val messagesChannelIdPrefix: String
      get() = (NOTIFICATION_CHANNEL_MESSAGES_ID
          + postfix)


    val chatChannelIdPrefix: String
      get() = (NOTIFICATION_CHANNEL_CHAT_ID
          + postfix)



    val callChannelIdV2: String
      get() = (NOTIFICATION_CHANNEL_CALL_ID_V2
          + postfix)


    val callChannelIdV1: String
      get() = (NOTIFICATION_CHANNEL_CALL_ID_V1
          + postfix)

    /**
     * Appended to every group id, every prefixed channel id and every NotificationChannelId.id.
     */
    private val postfix: String
      get() = "office"


    @Deprecated("This class was used to increment ids and recreate notification channels.Now this class is deprecated, notification channels are saved and not recreated.")
    class NotificationChannelId(
      val prefix: String,
      val type: NotificationChannelType
    ) {
      /**
       * Null until restore or recreate assigns it, and set back to null by remove.
       */
      private var number: String? = null

      val id: String
        get() {
          // String concatenation turns a null number into "null". For example, chat gives
          // "notif_chat_officenull" before restore, and "notif_chat_office42" once the number is
          // "42".
          val id: String = prefix + postfix + number
          return id
        }


      fun recreate() {
        number = nextId()

        // The preferences key is the bare prefix, without the postfix, so two instances with the
        // same prefix would share one stored number. The !! cannot throw here, because number was
        // just assigned a String.
        preferencesManager.putString(prefix, number!!)
        ASLog.d(
            "NotificationsConstants: recreate: Notification channel id for type: " + type.toString()
                + " was recreated with value " + id
        )
      }

      /**
       * Reads the number saved under prefix by an earlier recreate. If nothing is stored, the
       * default value is used in its place.
       */
      fun restore(defaultPostfixValue: String = "") {
        number = preferencesManager.getString(prefix, defaultPostfixValue)
        ASLog.d(
            "NotificationsConstants: restore: Notification channel id for type: " + type.toString()
                + " was restored with value " + id
        )
      }

      /**
       * Clears both the stored key and the in-memory number, so the logged id ends in "null".
       */
      fun remove() {
        preferencesManager.removeKey(prefix)
        number = null
        ASLog.d(
            "NotificationsConstants: remove: Notification channel id for type: " + type.toString()
                + " was removed, current id = " + id
        )
      }

      /**
       * Looked up on every access, so each recreate, restore or remove goes back to
       * ServiceManager. The cast fails if the "preference" manager is not a PreferencesManager.
       */
      private val preferencesManager: PreferencesManager
        get() = ServiceManager.getInstance().getManager("preference") as PreferencesManager

      companion object {
        private val random = SecureRandom()

        /**
         * nextLong covers the whole signed 64-bit range, so the text may begin with a minus sign,
         * for example "-7".
         */
        fun nextId(): String {
          return random.nextLong().toString()
        }
      }
    }


    @Deprecated("This enum class was used along with NotificationChannelId which is deprecated now. Use NotificationType instead.")
    enum class NotificationChannelType {
      ActiveCall,
      AppEvent,
      Messaging,
      Chat,
      IncomingForCustomSound
    }

    /**
     * The enum callers pass to NotificationsUtils.showNotification to choose a channel;
     * ApplicationNotifications passes APP_EVENT.
     */
    enum class NotificationType {
      INCOMING_CALL,
      ACTIVE_CALL,
      APP_EVENT,
      MESSAGES,
      CHAT
    }
  }
}
