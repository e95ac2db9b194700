/*
 * Declares the operations for showing, refreshing and removing call notifications, along with the
 * intent action names and extra keys that go with them. Show and update both take the whole call
 * list plus the active call id, so an implementation can redraw from the current state each time.
 * Clearing targets one notification by call id and incoming flag, or removes all of them.
 */
package com.dortevik.android.asl.sip

import android.content.Context
import com.dortevik.android.asl.sip.models.CallInfoContaiter

interface CallNotificationController {

    fun showIncomingCallNotification(context: Context, calls: List<CallInfoContaiter>, activeCallId: String?)
    fun updateCallNotifications(context: Context, calls: List<CallInfoContaiter>, activeCallId: String?)
    fun clearCallNotification(context: Context, isIncoming: Boolean, callId: String)
    fun clearAllCallNotifications(context: Context)
    fun onCleared(context: Context)

    /**
     * Senders and receivers must use these exact strings, because intents are matched by action
     * and extras are read back by key.
     */
    companion object {
        const val ACTION_CALL_NOTIFICATION_CLEAR = "com.voxter.mobile.ACTION_CALL_NOTIFICATION_CLEAR"
        const val ACTION_CALL_NOTIFICATION_ACCEPT_INCOMING_BTN = "com.voxter.mobile.ACTION_CALL_NOTIFICATION_ACCEPT_INCOMING_BTN"
        const val ACTION_CALL_NOTIFICATION_DECLINE_INCOMING_BTN = "com.voxter.mobile.ACTION_CALL_NOTIFICATION_DECLINE_INCOMING_BTN"
        const val ACTION_CALL_NOTIFICATION_END_ACTIVE_BTN = "com.voxter.mobile.ACTION_CALL_NOTIFICATION_END_ACTIVE_BTN"
        const val ACTION_CALL_NOTIFICATION_START_INCOMING = "com.voxter.mobile.CALL_NOTIFICATION_START_INCOMING"
        const val ACTION_CALL_NOTIFICATION_UPDATE = "com.voxter.mobile.CALL_NOTIFICATION_UPDATE"
        const val EXTRA_CALL_ID = "extra_call_id"
        const val EXTRA_ACTIVE_CALL = "extra_active_call"
        const val EXTRA_CALLS_INFO = "extra_calls_info"
        const val EXTRA_IS_INCOMING = "extra_is_incoming"
        const val EXTRA_CONTACTS = "extra_contacts"
        const val EXTRA_INCEPTION_EXT = "extra_inception_ext"
    }
}
