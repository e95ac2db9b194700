package com.dortevik.mobile.ui.faxes

import com.dortevik.android.asl.BaseApp
import com.dortevik.android.asl.base.notifications.NotificationEvent
import com.dortevik.android.asl.faxes.events.InboundFaxNotificationEvent
import com.dortevik.android.asl.push.api.PUSH_FAX_ID
import com.dortevik.mobile.base.GlobalNotificationControllerClient
import com.dortevik.mobile.notifications.NotificationsController

/**
 * Shows the "new fax" notification for an inbound fax push. The fax id goes into the
 * notification's intent, from where the faxes screen can open it.
 */
class FaxesNotificationController : GlobalNotificationControllerClient {

    override fun handleNotification(event: NotificationEvent) {
        if (event is InboundFaxNotificationEvent) {
            val faxId = event.model.getId()
            val data = if (faxId.isNullOrEmpty()) emptyMap() else mapOf(PUSH_FAX_ID to faxId)
            NotificationsController.showInboundFaxNotification(BaseApp.app.applicationContext, data)
        }
    }
}
