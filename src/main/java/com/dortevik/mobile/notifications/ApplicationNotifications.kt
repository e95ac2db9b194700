/*
 * Builds and posts error and inbound-fax notifications on the app-event channel. The two
 * logout-related public methods choose a message string and pass it to one private builder. That
 * builder targets LoginActivity and, only when NotificationsUtils.showNotification returns true,
 * logs the text. The fax method targets HomeActivity with a custom action and copies the caller's
 * data map into intent extras. Each notification is built inside the lambda given to
 * showNotification, using the channelId that lambda receives rather than a fixed channel.
 */
package com.dortevik.mobile.notifications

import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.mobile.ui.login.LoginActivity
import com.dortevik.mobile.utilities.createPendingIntentForActivity

class ApplicationNotifications {

  fun showAutoLogoutNotification(context: Context, notificationId: Int) {
    val text = context.getString(R.string.PasswordChangedMessage)
    showLoginTargetedNotification(context, text, notificationId)
  }

  fun showLogoutInternalErrorNotification(context: Context, notificationId: Int) {
    val text = context.getString(R.string.LoginDlgInternalErrorLogoutMessage)
    showLoginTargetedNotification(context, text, notificationId)
  }

  /**
   * The text does two jobs: it is the notification body, and it decides the is_auto_logout extra,
   * as the comment below explains.
   */
  private fun showLoginTargetedNotification(context: Context, text: String, notificationId: Int) {
    if (NotificationsUtils.showNotification(
        context, notificationId,
            NotificationsConstants.Channels.NotificationType.APP_EVENT
      ) { channelId->

      val intent = Intent(context, LoginActivity::class.java)
      intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

      // MAIN plus LAUNCHER shape the intent like a launcher start. The extras that follow carry
      // the auto-logout flag and is_launch=false for the login screen to read.
      intent.action = Intent.ACTION_MAIN
      intent.addCategory(Intent.CATEGORY_LAUNCHER)

      // The password-change text marks the auto-logout case; the other caller sends false.
      intent.putExtra("is_auto_logout", text == context.getString(R.string.PasswordChangedMessage))
      intent.putExtra("is_launch", false)

      // The notification id doubles as the PendingIntent request code. When callers pass different
      // ids, each notification gets its own PendingIntent, so one does not inherit the other's
      // extras.
      val requestCode = notificationId
      val pendingIntent =
        createPendingIntentForActivity(context, requestCode, intent, 0)

      val notification = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_ooma_unavailable)
        .setContentTitle(context.getString(R.string.ErrorTitle))
        .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        .setContentIntent(pendingIntent)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setAutoCancel(true)
        .build()

      return@showNotification notification
    }) {

      // This runs only after a true result from showNotification. The cast throws
      // ClassCastException if the manager registered as "logger" is not an ILoggerManager.
      val loggerManager = ServiceManager.getInstance()
        .getManager("logger") as ILoggerManager
      loggerManager.logCSLEventSystemLocalNotification(text)
    }
  }

  fun showInboundFaxNotification(
    context: Context, notificationId: Int,
    data: Map<String, String>
  ) {
    NotificationsUtils.showNotification(
        context,
        notificationId,
            NotificationsConstants.Channels.NotificationType.APP_EVENT) { channelId->
      val intent = Intent(context, HomeActivity::class.java)
      // The action string is the only part of this intent that marks the fax case. The fax details
      // travel only as extras.
      intent.action = "com.voxter.mobile.VIEW_INBOUND_FAX_ACTION"
      // Every map entry becomes a String extra under its own key. An empty map leaves the intent
      // with only its action.
      for (item in data) {
        intent.putExtra(item.key, item.value)
      }

      // Unlike the logout path, this PendingIntent comes from the NotificationsUtils helper, again
      // keyed by notificationId.
      val pendingIntent = NotificationsUtils.getPendingIntentForStartingActivity(
        context, intent, notificationId
      )

      val resources = context.resources
      val text = resources.getString(R.string.FaxesNotificationNewText)
      val title = resources.getString(R.string.FaxesNotificationNewTitle)

      // setNumber(1) sets a badge count of one. Posting again under the same notificationId
      // replaces the notification rather than adding to the count.
      return@showNotification NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_faxes_notification)
        .setContentTitle(title)
        .setContentText(text)
        .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
        .setNumber(1)
        .build()
    }
  }

  companion object {

    private const val ACTION_DIALER = "com.voxter.mobile.DIALER"
  }
}
