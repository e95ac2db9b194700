package com.dortevik.android.asl.faxes.events

import com.dortevik.android.asl.base.notifications.NotificationEvent
import com.dortevik.android.asl.push.models.FaxPushModel

/**
 * A push announced an incoming fax.
 */
class InboundFaxNotificationEvent(val model: FaxPushModel) : NotificationEvent()
