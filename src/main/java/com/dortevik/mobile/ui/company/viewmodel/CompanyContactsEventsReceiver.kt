/*
 * Turns app-wide EventBus events into a flow of screen-level contact events. The instance
 * registers itself with the service manager's event bus when it is constructed. Its two
 * main-thread handlers map a status update and a contacts update to the matching
 * CompanyContactsEvent. clear() must be called to unregister it.
 */
package com.dortevik.mobile.ui.company.viewmodel

import com.dortevik.android.asl.events.ContactUpdEvent
import com.dortevik.android.asl.events.MattermostUserStatusUpdatedEvent
import com.dortevik.android.asl.managers.ServiceManager

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

internal class CompanyContactsEventsReceiver {

    /**
     * No replay and one extra slot with DROP_OLDEST, so tryEmit never suspends or fails; a slow
     * collector sees only the newest pending event, and events emitted while nothing collects are
     * lost.
     */
    private val _companyContactsEvent: MutableSharedFlow<CompanyContactsEvent> =
        MutableSharedFlow(0, 1, BufferOverflow.DROP_OLDEST)
    val eventsFlow: Flow<CompanyContactsEvent> = _companyContactsEvent.asSharedFlow()

    init {
        val eventBus: EventBus = ServiceManager.getInstance().getEventBus()
        // The check keeps a second registration of the same instance from happening.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMattermostUserStatusUpdatedEvent(event: MattermostUserStatusUpdatedEvent) {
        _companyContactsEvent.tryEmit(CompanyContactsEvent.ContactsStatusUpdated)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactsUpdated(event: ContactUpdEvent) {
        _companyContactsEvent.tryEmit(CompanyContactsEvent.NativeContactsUpdated)
    }

    /**
     * Without this the event bus keeps a reference to the receiver and keeps delivering events to
     * it.
     */
    fun clear() {
        val eventBus: EventBus = ServiceManager.getInstance().getEventBus()
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }
}
