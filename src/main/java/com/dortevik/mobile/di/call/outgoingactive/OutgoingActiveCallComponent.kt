/*
 * Dagger component that injects OutgoingActiveCallFragment at fragment scope. Its graph combines
 * OutgoingActiveCallModule with the bindings that a ResourceProvider and a CallSessionComponent
 * expose, and the caller must pass both through the factory.
 */
package com.dortevik.mobile.di.call.outgoingactive

import com.dortevik.android.asl.v2.di.base.FragmentScope
import com.dortevik.android.asl.v2.di.callsession.CallSessionComponent
import com.dortevik.mobile.di.app.ResourceProvider
import com.dortevik.mobile.v2.call.calloutgoingactive.view.OutgoingActiveCallFragment
import dagger.Component

@FragmentScope
@Component(
    modules = [
        OutgoingActiveCallModule::class
    ],
    dependencies = [
        ResourceProvider::class,
        CallSessionComponent::class
    ]
)
interface OutgoingActiveCallComponent {

    fun inject(fragment: OutgoingActiveCallFragment)

    @Component.Factory
    interface Factory {
        // Both dependencies must already be built. Dagger can only use the provision methods they
        // expose, not their internal bindings.
        fun create(
            resourceProvider: ResourceProvider,
            callSessionComponent: CallSessionComponent
        ): OutgoingActiveCallComponent
    }
}
