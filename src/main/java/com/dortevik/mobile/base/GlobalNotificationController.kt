package com.dortevik.mobile.base

import com.dortevik.android.asl.base.notifications.NotificationEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.mobile.ui.faxes.FaxesNotificationController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Controller for all notifications from [com.dortevik.android.asl.base.notifications.NotificationEvent].
 * It is recommend subscribe to [com.dortevik.android.asl.base.notifications.NotificationEvent] only in this class.
 * For showing user notifications each [GlobalNotificationControllerClient] should implement logic itself.
 */
class GlobalNotificationController {

    /**
     * List of clients who handle different notifications from [com.dortevik.android.asl.base.notifications.NotificationEvent]
     */
    val clients: List<GlobalNotificationControllerClient> = listOf(
        FaxesNotificationController()
    )

    /**
     * Method should be called after creation of application context
     */
    fun start() {
        subscribeToEvents()
    }

    /**
     * Method should be called before destruction of application context.
     */
    fun stop() {
        unsubscribeToEvents()
    }

    // required to be public for correct works
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotificationEvent(event: NotificationEvent) {
        // Every client receives every event, in list order, on the main thread.
        clients.forEach { client ->
            client.handleNotification(event)
        }
    }

    private fun subscribeToEvents() {
        val eventBus: EventBus = ServiceManager.getInstance().eventBus
        // The check lets start be called more than once, since EventBus throws when the same
        // subscriber registers twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    private fun unsubscribeToEvents() {
        val eventBus = ServiceManager.getInstance().eventBus
        // The check makes stop harmless when start was never called or stop runs twice.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

}
