package com.dortevik.host

import android.app.Service
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The phone's push host (Play services' Firebase messaging): hands a data message to the service
 * that the manifest names for messaging events, as the host does when a push arrives.
 */
object PushHost {
    fun deliver(data: Map<String, String>) {
        val app = RuntimeEnvironment.getApplication()
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val name = app.packageManager.resolveService(event, 0)?.serviceInfo?.name
            ?: error("the manifest names no service for messaging events")
        val controller = Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), event).create()
        try {
            (controller.get() as FirebaseMessagingService)
                .onMessageReceived(RemoteMessage.Builder("push@fcm.googleapis.com").setData(data).build())
        } finally {
            controller.destroy()
        }
    }
}
