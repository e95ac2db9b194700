package com.dortevik.host

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.dortevik.stubs.server.Store
import com.dortevik.stubs.server.StubServer
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/**
 * The phone's push host (Play services' Firebase messaging): hands a data message to the service
 * that the manifest names for messaging events, as the host does when a push arrives. It gives each
 * install (Robolectric makes an Application per test) its token, and delivers the pushes that the
 * server stand-in's push service sends to that token.
 */
object PushHost {
    private var install: Any? = null
    private var installToken = ""

    /** The push token of this install; the first call also lets the server's pushes reach it. */
    @Synchronized
    fun token(): String {
        val app = RuntimeEnvironment.getApplication()
        if (install !== app) {
            if (install == null) StubServer.shared().store().addListener(relay)
            install = app
            installToken = "fcm-" + UUID.randomUUID()
        }
        return installToken
    }

    private val relay = object : Store.Listener {
        override fun onChange(accountId: String, type: String, id: String, rev: String, kind: String) = Unit

        override fun onPush(accountId: String, token: String, data: Map<String, String>) {
            if (token == synchronized(this@PushHost) { installToken }) Handler(Looper.getMainLooper()).post { deliver(data) }
        }
    }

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
