/*
 * Reports missed-call and voicemail counts by broadcasting an intent with a fixed sync action,
 * putting the counts and the contact or box details in extras.
 */
package com.dortevik.android.asl.managers

import android.content.Context
import android.content.Intent
import com.dortevik.android.asl.managers.interfaces.IUserNotificationManager
import com.dortevik.android.asl.utils.ASLog

class UserNotificationManager(context: Context) : AbsManager(context), IUserNotificationManager {

    override fun updateMissedCallsNotification(contactName: String?, count: Int) {
        ASLog.d("Sending broadcast with $count missed calls")
        Intent("com.voxter.mobile.SYNC_ACTION").apply {
            // Limits delivery to receivers in this app's own package.
            setPackage(context.packageName)
            putExtra("calls_count", count)
            putExtra("contact_name", contactName)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }.let { context.sendBroadcast(it) }
    }

    override fun updateVoicemailCounterNotification(vmBoxName: String, vmBoxId: String, count: Int,isNotificationIntentNeeded: Boolean) {
        // When false, no broadcast is sent at all.
        if(isNotificationIntentNeeded) {
        ASLog.d("Sending broadcast with $count voicemails")
        Intent("com.voxter.mobile.SYNC_ACTION").apply {
            putExtra("vm_count", count)
            // The box id and name are added only when both are non-empty; otherwise the intent
            // carries just vm_count.
            if (vmBoxName.isNotEmpty() && vmBoxId.isNotEmpty()) {
                putExtra("vm_box_id", vmBoxId)
                putExtra("vm_box_name", vmBoxName)
            }
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }.let { context.sendBroadcast(it) }
    }
    }
}
