/*
 * Binds the call interactor and notification controller interfaces to their implementation
 * classes; the scope annotation makes each CallSessionComponent create one of each on first
 * request and return that one afterwards.
 */
package com.dortevik.android.asl.v2.di.callsession

import com.dortevik.android.asl.sip.CallNotificationController
import com.dortevik.android.asl.sip.CallNotificationControllerImpl
import com.dortevik.android.asl.sip.interactor.CallInteractor
import com.dortevik.android.asl.sip.interactor.CallInteractorImpl
import dagger.Binds
import dagger.Module

@Module
interface CallSessionModule {

    @Binds
    @CallSessionScope
    fun bindCallInteractor(impl: CallInteractorImpl): CallInteractor

    @Binds
    @CallSessionScope
    fun bindCallNotificationController(impl: CallNotificationControllerImpl): CallNotificationController
}
