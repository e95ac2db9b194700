/*
 * Builds and posts the app's call-related system notifications: the ongoing or incoming call,
 * missed calls, missing-permission prompts, the call-limit warning and incoming cellular calls.
 * Ongoing and incoming call notifications are built by a CallNotificationCreator and posted with
 * NotificationsUtils.showNotificationEvenDisabled. Every other notification is built inside a
 * lambda passed to NotificationsUtils.showNotification, which supplies the channel id. For missed
 * calls and cellular calls, that call's Boolean result decides whether logging and other follow-up
 * work runs. Logger, review and connectivity managers are looked up from the ServiceManager
 * singleton each time they are used.
 */
package com.dortevik.mobile.notifications.callnotifications

import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler

import androidx.core.app.NotificationCompat

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.network.ConnectivityManager
import com.dortevik.android.asl.review.IReviewManager
import com.dortevik.android.asl.review.ReviewCallSession
import com.dortevik.mobile.R
import com.dortevik.mobile.notifications.NotificationsConstants.Channels.NotificationType
import com.dortevik.mobile.notifications.NotificationsUtils
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.mobile.utilities.createPendingIntentForActivity
import com.dortevik.mobile.utilities.getStringWithAppName
import com.dortevik.mobile.v2.call.CallActivity

class CallNotifications {

    /**
     * One creator is held for the whole lifetime of this object and is used only by
     * showCallNotification.
     */
    private val callNotificationCreator = CallNotificationCreator()
    /**
     * The getters below hold no cached reference and resolve the manager again on every access.
     * The `as` casts throw ClassCastException if the registered manager has a different type.
     */
    private val serviceManager: ServiceManager get() = ServiceManager.getInstance()
    private val loggerManager: ILoggerManager
        get() = serviceManager.getManager("logger") as ILoggerManager
    private val reviewManager: IReviewManager
        get() = (serviceManager.getManagerV2("review_manager") as IReviewManager)
    private val connectivityManager: ConnectivityManager
        get() = serviceManager.getManagerV2(
            "connectivityManager"
        ) as ConnectivityManager
    /**
     * Read only while building the cellular-call notification, so the roaming state is sampled at
     * posting time.
     */
    private fun isInRoaming()= connectivityManager.isInRoaming()

    /**
     * All display arguments pass straight to the creator. This method only decides whether to post
     * the result and under which id.
     */
    fun showCallNotification(
        context: Context,
        incomingCallNotificationId: Int,
        callNotificationId: Int,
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
        val notification = callNotificationCreator.createCallNotification(
            context, name, state, bitmap, soundUri, base, isStartChronometer, isNewIncomingCall, isMultiline, inceptionExt
        )

        // If the creator returns null, nothing is posted and no error is raised.
        if (notification != null) {
            // The two ids keep an incoming-call notification separate from the ongoing-call one.
            // For example, with isNewIncomingCall true and ids 10 and 20, the notification is
            // posted as 10; otherwise it is posted as 20.
            NotificationsUtils.showNotificationEvenDisabled(
                context,
                notification,
                if (isNewIncomingCall) incomingCallNotificationId else callNotificationId
            )
        }
    }

    fun showMissedCallsNotification(context: Context, notificationId: Int, count: Int, name: String?) {
        // The lazy value is built at most once and shared by the builder lambda and the logging
        // block. It is only computed if the notification is actually built.
        val messageString = lazy { getMissedCallsMessageString(context, count, name) }

        if (NotificationsUtils.showNotification(
                context,
                notificationId,
                NotificationType.APP_EVENT
            ) { channelId ->
                val intent = Intent(context, HomeActivity::class.java).apply {
                    // HomeActivity is opened with this action so it can route to the call log. The
                    // notificationId also serves as the PendingIntent's distinguishing code.
                    action = "com.voxter.mobile.VIEW_CALL_LOGS"
                }
                val pendingStartActivityIntent =
                    NotificationsUtils.getPendingIntentForStartingActivity(
                        context,
                        intent,
                        notificationId
                    )

                // The plural form is chosen from count. For example, count 1 selects the "one"
                // quantity string and count 3 selects "other", depending on the locale's rules.
                val title = context.resources.getQuantityString(
                    R.plurals.notification_missed_calls_title,
                    count
                )
                NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_call_missed_white_24dp)
                    .setContentTitle(title)
                    .setContentText(messageString.value)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(messageString.value))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingStartActivityIntent)
                    .setAutoCancel(true)
                    .setNumber(count)
                    .build()
            }
        ) {
            // Runs only when showNotification returns true, so a notification that is not posted
            // is never logged.
            loggerManager.logCSLEventSystemLocalNotification(messageString.value)
        }
    }

    /**
     * Unlike the missed-calls notification, the result of showNotification is ignored here and
     * nothing is logged.
     */
    fun showMissedCallsPermissionNotification(context: Context, notificationId: Int) {
        NotificationsUtils.showNotification(
            context,
            notificationId,
            NotificationType.APP_EVENT
        ) { channelId ->
            val intent = Intent(context, HomeActivity::class.java).apply {
                action = "com.voxter.mobile.NEED_SHOW_CALL_PERMISSION_EXPLANATION"
            }
            val pendingStartActivityIntent =
                NotificationsUtils.getPendingIntentForStartingActivity(context, intent, notificationId)

            val message = context.getString(R.string.PermissionsMissedCallExplain)
            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_call_missed_white_24dp)
                .setContentTitle(context.getString(R.string.PermissionsMissedCall))
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingStartActivityIntent)
                .setAutoCancel(true)
                .build()
        }
    }

    fun showMissedCallsRestrictionsNotification(
        context: Context,
        notificationId: Int,
        restrictionCount: Int
    ) {
        NotificationsUtils.showNotification(
            context,
            notificationId,
            NotificationType.APP_EVENT
        ) { channelId ->
            val intent = Intent(context, HomeActivity::class.java).apply {
                action = "com.voxter.mobile.VIEW_ACTIVE_CALL"
            }
            val pendingStartActivityIntent =
                NotificationsUtils.getPendingIntentForStartingActivity(context, intent, notificationId)

            // The text is the app name, a space, then MaxCallNumberReached formatted with
            // restrictionCount. For example, a count of 5 fills that string's placeholder with 5.
            val message =
                context.getString(R.string.app_name) + " " + context.getString(R.string.MaxCallNumberReached, restrictionCount)
            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_call_missed_white_24dp)
                .setContentTitle(context.getString(R.string.MissedCallRestrictions))
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingStartActivityIntent)
                .setAutoCancel(true)
                .build()
        }
    }

    /**
     * This notification uses the ACTIVE_CALL channel type rather than APP_EVENT. It carries its
     * own sound and vibration and is removed automatically after CELL_NOTIFICATION_DELAY.
     */
    fun showIncomingCellCallNotification(context: Context, name: String, notificationId: Int) {
        val messageString = lazy { getIncomingCellCallMessageString(context, name) }

        if (NotificationsUtils.showNotification(
                context,
                notificationId,
                NotificationType.ACTIVE_CALL
            ) { channelId ->
                val intent = Intent(context, HomeActivity::class.java)
                // Built with FLAG_UPDATE_CURRENT through createPendingIntentForActivity. A repeat
                // notification with the same id therefore updates the existing PendingIntent's
                // extras instead of creating a new one.
                val pendingIntent = createPendingIntentForActivity(
                    context,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )

                // Following Android's vibrate-pattern format, this waits 500 ms and then vibrates
                // for 500 ms.
                val vibrationPattern = longArrayOf(500, 500)
                // Produces an android.resource URI made of the package name and the numeric id of
                // the raw incoming_call resource.
                val soundUri = Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.packageName)
                    .path(R.raw.incoming_call.toString())
                    .build()

                val notificationBuilder = NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_call_24dp)
                    .setContentText(messageString.value)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setVibrate(vibrationPattern)
                    .setSound(soundUri)

                // A title and expanded big-text style are set only while roaming. Outside roaming
                // the notification shows just the message text.
                if (isInRoaming()) {
                    notificationBuilder.setContentTitle(context.getString(R.string.RoamingAlert))
                        .setStyle(NotificationCompat.BigTextStyle().bigText(messageString.value))
                }
                notificationBuilder.build()
            }
        ) {
            // Dismiss the cell call notification automatically after the delay
            Handler(context.mainLooper)
                .postDelayed({
                    // The cancel is by id and does not check whether the notification is still
                    // shown. A different notification posted later under the same id within the
                    // delay would also be removed.
                    NotificationsUtils.cancelNotification(context, notificationId)
                }, CELL_NOTIFICATION_DELAY.toLong())

            loggerManager.logCSLEventSystemLocalNotification(messageString.value)

            // The review state is updated with a cellular session only when the notification was
            // actually posted.
            reviewManager.updateReviewState(ReviewCallSession.cellular())
        }
    }

    fun showBluetoothPermissionRequestedInCall(context: Context, notificationId: Int) {
        NotificationsUtils.showNotification(
            context,
            notificationId,
            NotificationType.APP_EVENT
        ) { channelId ->
            val intent = Intent(context, HomeActivity::class.java).apply {
                action = "com.voxter.mobile.NEED_SHOW_BLUETOOTH_PERMISSION_EXPLANATION"
            }
            val pendingStartActivityIntent =
                NotificationsUtils.getPendingIntentForStartingActivity(context, intent, notificationId)

            // getStringWithAppName fills the explanation with the app name, unlike the plain
            // getString used for the title.
            val message = context.getStringWithAppName(R.string.PermissionsBluetoothExplanation)
            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_audio_output_bluetooth)
                .setContentTitle(context.getString(R.string.PermissionsBluetoothTitle))
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingStartActivityIntent)
                .setAutoCancel(true)
                .build()
        }
    }

    companion object {
        /**
         * Exposes the call screen's activity class through the companion, so callers can reach it
         * without an instance.
         */
        val callScreenClass: Class<*> get() = CallActivity::class.java
        /**
         * Measured in milliseconds and converted to Long for postDelayed.
         */
        private const val CELL_NOTIFICATION_DELAY = 30_000 // 30 sec
    }
}
