package com.dortevik.android.asl.managers

import android.content.Context
import com.dortevik.android.asl.managers.interfaces.IBlackholeNotificationsManager
import com.dortevik.android.asl.utils.ASLog

/**
 * Stands for the event-bus (blackhole) connection when the app is built without it: changes made
 * elsewhere then arrive only by push or on refresh.
 */
class NotificationsBlackholeEmptyManager(context: Context) : AbsManager(context), IBlackholeNotificationsManager {

    override fun start() {
        ASLog.d("Blackhole notifications are disabled in this build")
    }
}
