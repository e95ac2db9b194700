/*
 * Routes every show and cancel request for the app's notifications to one of five helper
 * instances: calls, voicemails, messaging, chat and application. The helpers are built once, when
 * the object is first accessed, and all callers share them. This object picks the fixed
 * notification ids, so each show method and its matching cancel must use the same number. Cancels
 * by id go straight to NotificationsUtils. Most methods carry @JvmStatic so Java code can call
 * them on the class without INSTANCE.
 */
package com.dortevik.mobile.notifications

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Pair
import androidx.core.app.NotificationManagerCompat
import com.dortevik.android.asl.events.ChatChannelNotificationInfo
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.NotificationIdentifier
import com.dortevik.android.messaging.Message
import com.dortevik.mobile.notifications.callnotifications.CallNotifications
import com.dortevik.mobile.notifications.chatnotifications.ChatNotificationsFactory
import com.dortevik.mobile.notifications.messagingnotifications.MessagingNotificationsFactory
import com.dortevik.mobile.notifications.voicemailsnotifications.VoicemailsNotificationsFactory
import com.dortevik.mobile.ui.messaging.MessagingContactData
import kotlin.jvm.JvmStatic

object NotificationsController {

    /**
     * These helpers are created on first access to the object, before initialize can run, and
     * every method below reuses the same instances.
     */
    private val callNotifications = CallNotifications()
    private val voicemailsNotifications = VoicemailsNotificationsFactory.create()
    private val messagingNotifications = MessagingNotificationsFactory.create()
    private val chatNotifications = ChatNotificationsFactory.create()
    private val applicationNotifications = ApplicationNotifications()

    /**
     * Only sets up channels through NotificationChannelsCreator; it does not create or touch the
     * helper instances.
     */
    fun initialize(applicationContext: Context) {
        NotificationChannelsCreator.createChannels(applicationContext)
    }

    @JvmStatic
    fun showMessagesNotification(
            context: Context,
            contactData: MessagingContactData,
            messages: List<Message>,
            requestCode: Int,
            messagingNotificationType: IMessagingManager.MessagingNotificationType,
            boxId: String
    ) {
        messagingNotifications.showNotification(
                context,
                contactData,
                messages,
                requestCode,
                messagingNotificationType,
                boxId
        )
    }

    @JvmStatic
    fun cancelMessagingNotification(
            context: Context,
            notifications: List<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>>?,
            needToCancelAll: Boolean
    ) {
        // The flag only picks which helper method receives the list, and the nullable list is
        // passed unchanged in both branches, so that helper handles null.
        if (needToCancelAll) {
            messagingNotifications.cancelAllNotifications(context, notifications)
        } else {
            messagingNotifications.cancelNotifications(context, notifications)
        }
    }

    @JvmStatic
    fun showChatNotification(context: Context, chatChannelInfo: ChatChannelNotificationInfo, requestCode: Int) {
        chatNotifications.showNotification(context, chatChannelInfo, requestCode)
    }

    @JvmStatic
    fun cancelChatNotification(context: Context, chatChannelId: String) {
        chatNotifications.cancelNotification(context, chatChannelId)
    }

    @JvmStatic
    fun cancelAllChatNotifications(context: Context) {
        chatNotifications.cancelAllNotifications(context)
    }

    @JvmStatic
    fun showIncomingCellCallNotification(context: Context, name: String) {
        // Id 440 is also the one cancelIncomingCellCallNotification removes, so changing one
        // without the other leaves a notification that this object cannot cancel.
        callNotifications.showIncomingCellCallNotification(context, name, 440)
    }

    @JvmStatic
    fun cancelIncomingCellCallNotification(context: Context) {
        NotificationsUtils.cancelNotification(context, 440)
    }

    @JvmStatic
    fun showMessagingLimitNotification(context: Context, message: String) {
        messagingNotifications.showMessagingLimitNotification(
                context,
                message,
                446
        )
    }

    @JvmStatic
    fun showDidsChangedNotification(context: Context, oldDid: String, newDid: String?) {
        // Id 441 matches cancelDidChangedNotification, and a null newDid is forwarded as is.
        messagingNotifications.showDidsChangedNotification(
                context,
                oldDid,
                newDid,
                441
        )
    }

    @JvmStatic
    fun cancelDidChangedNotification(context: Context) {
        NotificationsUtils.cancelNotification(context, 441)
    }

    // 1000 is the incoming call notification id, 999 the ongoing call one
    @JvmOverloads
    @Suppress("LongParameterList")
    fun showCallNotification(
            context: Context,
            name: String?,
            state: String?,
            bitmap: Bitmap?,
            soundUri: Uri?,
            base: Long,
            isStartChronometer: Boolean,
            isNewIncomingCall: Boolean,
            isMultiline: Boolean,
            inceptionExt: Contact.Extension? = null
    ) {
        // Both ids go to the helper on every call, and hideIncomingCallNotification and
        // hideCallNotification each cancel only one of them. @JvmOverloads also gives Java a
        // nine-argument version that leaves inceptionExt null.
        callNotifications.showCallNotification(
                context,
                1000,
                999,
                name,
                state,
                bitmap,
                soundUri,
                base,
                isStartChronometer,
                isNewIncomingCall,
                isMultiline,
                inceptionExt
        )
    }

    fun hideIncomingCallNotification(context: Context) {
        NotificationsUtils.cancelNotification(context, 1000)
    }

    fun hideCallNotification(context: Context) {
        NotificationsUtils.cancelNotification(context, 999)
    }

    @JvmStatic
    fun showAutoLogoutNotification(context: Context) {
        // 888 is the id hideAutoLogoutNotification cancels. The internal-error notification uses
        // 889, so hiding the auto-logout one leaves it in place.
        applicationNotifications.showAutoLogoutNotification(
                context = context,
                notificationId = 888
        )
    }

    @JvmStatic
    fun showLogoutInternalErrorNotification(context: Context) {
        applicationNotifications.showLogoutInternalErrorNotification(
                context = context,
                notificationId = 889
        )
    }

    @JvmStatic
    fun hideAutoLogoutNotification(context: Context) {
        NotificationsUtils.cancelNotification(context, 888)
    }

    @JvmStatic
    fun showMissedCallsNotification(context: Context, count: Int, name: String?) {
        // Id 777 pairs with cancelMissedCallsNotification, and count and name are forwarded
        // untouched.
        callNotifications.showMissedCallsNotification(
                context,
                777,
                count,
                name
        )
    }

    @JvmStatic
    fun showMissedCallsPermissionNotification(context: Context) {
        callNotifications.showMissedCallsPermissionNotification(
                context,
                555
        )
    }

    @JvmStatic
    fun showBluetoothPermissionNotification(context: Context) {
        // Uses 556 rather than the 555 of the missed-calls permission notification, so the two
        // never replace each other.
        callNotifications.showBluetoothPermissionRequestedInCall(
                context,
                556
        )
    }

    @JvmStatic
    fun cancelMissedCallsPermissionNotification(context: Context) {
        // Calling NotificationManagerCompat directly has the same effect as
        // NotificationsUtils.cancelNotification(context, 555).
        NotificationManagerCompat.from(context).cancel(
                555
        )
    }

    @JvmStatic
    fun showMissedCallsRestrictionsNotification(context: Context, restrictionCount: Int) {
        callNotifications.showMissedCallsRestrictionsNotification(
                context,
                333,
                restrictionCount
        )
    }

    @JvmStatic
    fun cancelMissedCallsNotification(context: Context) {
        NotificationsUtils.cancelNotification(context, 777)
    }

    @JvmStatic
    fun showUnreadVoicemailsNotification(
        context: Context,
        count: Int,
        boxId: String,
        boxName: String?
    ) {
        // The request code is boxId.hashCode(), so repeated calls for the same mailbox always
        // produce the same code. A null boxName is sent on as an empty string.
        voicemailsNotifications.showNotification(
            context = context,
            requestCode = boxId.hashCode(),
            unreadVoicemailsCount = count,
            mailboxId = boxId,
            mailboxName = boxName ?: ""
        )
    }

    @JvmStatic
    fun cancelUnreadVoicemailsNotification(context: Context, boxId: String?) {
        voicemailsNotifications.cancelNotification(context, boxId ?: "")
    }

    @JvmStatic
    fun cancelAllUnreadVoicemailsNotification(context: Context) {
        voicemailsNotifications.cancelAllNotifications(context)
    }

    fun showInboundFaxNotification(context: Context, data: Map<String, String>) {
        // Posted under id 1010 with the raw data map; apart from cancelAllNotifications, nothing
        // here cancels it.
        applicationNotifications.showInboundFaxNotification(
                context,
                1010,
                data
        )
    }

    @JvmStatic
    fun cancelAllNotifications(context: Context) {
        // Clears every notification the app has posted, whatever helper or id created it.
        NotificationsUtils.cancelAllNotifications(context)
    }
}
