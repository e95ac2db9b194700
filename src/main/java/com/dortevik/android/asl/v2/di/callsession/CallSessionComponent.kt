package com.dortevik.android.asl.v2.di.callsession

import com.dortevik.android.asl.sip.CallNotificationController
import com.dortevik.android.asl.sip.interactor.CallInteractor
import dagger.Component

/**
 * Holds the objects that live as long as a call session: the interactor every call screen shares
 * and the notification controller. The call screens' components depend on it.
 */
@CallSessionScope
@Component(modules = [CallSessionModule::class])
interface CallSessionComponent {

    val callInteractor: CallInteractor

    val callNotificationController: CallNotificationController

    @Component.Factory
    interface Factory {
        fun create(): CallSessionComponent
    }
}
