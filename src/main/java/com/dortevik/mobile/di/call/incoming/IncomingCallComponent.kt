/*
 * Declares the activity-scoped graph for the incoming-call notification screen and its fragment.
 * It draws on the application's ResourceProvider, a CallSessionComponent and IncomingCallModule.
 */
package com.dortevik.mobile.di.call.incoming

import com.dortevik.android.asl.v2.di.base.ActivityScope
import com.dortevik.android.asl.v2.di.callsession.CallSessionComponent
import com.dortevik.mobile.di.app.ResourceProvider
import com.dortevik.mobile.v2.call.callincoming.notification.IncomingCallNotificationActivity
import com.dortevik.mobile.v2.call.callincoming.view.IncomingCallFragment
import dagger.Component

@ActivityScope
@Component(
    dependencies = [ResourceProvider::class, CallSessionComponent::class],
    modules = [IncomingCallModule::class]
)
interface IncomingCallComponent {

    @Component.Factory
    interface Factory {
        /**
         * When the activity and the fragment are injected from the same instance, they share its
         * ActivityScope bindings.
         */
        fun create(resourceProvider: ResourceProvider, callSessionComponent: CallSessionComponent): IncomingCallComponent
    }

    fun inject(incomingCallActivity: IncomingCallNotificationActivity)

    fun inject(incomingCallFragment: IncomingCallFragment)
}
