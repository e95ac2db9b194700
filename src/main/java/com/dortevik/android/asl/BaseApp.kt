/*
 * Base Application that publishes itself through the companion app property in onCreate, routes
 * RxJava errors that reach no subscriber to GlobalErrorHandler, and owns one call session
 * component at a time. getCallSessionComponent builds the component on first use and keeps it.
 * removeCallSessionComponent clears the component's interactor and notification controller before
 * dropping it, so the next get builds a fresh one.
 */
package com.dortevik.android.asl

import android.app.Application
import com.dortevik.android.asl.v2.di.callsession.CallSessionComponent
import com.dortevik.android.asl.v2.di.callsession.DaggerCallSessionComponent
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class BaseApp : Application() {
    private var callSessionComponent: CallSessionComponent? = null

    /**
     * Application-wide scope on the main dispatcher with a supervisor job.
     */
    val externalCoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onCreate() {
        super.onCreate()
        app = this

        @Suppress("UNCHECKED_CAST")
        RxJavaPlugins.setErrorHandler(GlobalErrorHandler<RuntimeException>() as Consumer<Throwable>)
    }


    fun getCallSessionComponent(): CallSessionComponent {
        var component = callSessionComponent
        if (component == null) {
            component = DaggerCallSessionComponent.factory().create()
            callSessionComponent = component
        }
        return component
    }

    fun removeCallSessionComponent() {
        callSessionComponent?.apply {
            callInteractor.onCleared()
            callNotificationController.onCleared(app.applicationContext)
        }
        callSessionComponent = null
    }

    companion object {
        /**
         * Set only in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var app: BaseApp
            private set
    }
}
