/*
 * Declares the activity-scoped graph for the call screen and its call-transfer dialogs and
 * fragments. It is built from the application graph, seen through its ResourceProvider face, and
 * from a CallSessionComponent. What those two expose is used alongside the screen, transfer,
 * router and dispatcher modules. Every listed screen can be injected from one instance, so
 * bindings in ActivityScope are shared among the screens that use the same component.
 */
package com.dortevik.mobile.di.call

import com.dortevik.android.asl.v2.di.base.ActivityScope
import com.dortevik.android.asl.v2.di.base.coroutines.DispatcherModule
import com.dortevik.android.asl.v2.di.callsession.CallSessionComponent
import com.dortevik.mobile.di.app.ResourceProvider
import com.dortevik.mobile.di.app.RouterModule
import com.dortevik.mobile.di.call.transfer.CallTransferModule
import com.dortevik.mobile.v2.call.CallActivity
import com.dortevik.mobile.v2.call.calltransfer.CallTransferDialog
import com.dortevik.mobile.v2.call.calltransfer.PhonePickerDialog
import com.dortevik.mobile.v2.call.calltransfer.attendedtransfer.AttendedTransferDialog
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment
import com.dortevik.mobile.v2.call.calltransfer.contactsList.ContactsListFragment
import com.dortevik.mobile.v2.call.calltransfer.contactsearch.ContactSearchFragment
import com.dortevik.mobile.v2.call.calltransfer.transferdialpad.TransferDialpadFragment
import dagger.Component

/**
 * Scoped bindings live as long as this component instance, not as long as the application.
 */
@ActivityScope
@Component(
    dependencies = [ResourceProvider::class, CallSessionComponent::class],
    modules = [
        CallScreenModule::class, CallTransferModule::class,
        RouterModule::class, DispatcherModule::class ]
)
interface CallActivityComponent {

    @Component.Factory
    interface Factory {
        /**
         * Both dependencies must be passed in, and Dagger only takes what their provision methods
         * expose.
         */
        fun create(resourceProvider: ResourceProvider, callSessionComponent: CallSessionComponent): CallActivityComponent
    }

    fun inject(callActivity: CallActivity)

    fun inject(callTransferDialog: CallTransferDialog)

    fun inject(phonePickerDialog: PhonePickerDialog)

    fun inject(attendedTransferDialog: AttendedTransferDialog)

    fun inject(contactPickerFragment: ContactPickerFragment)

    fun inject(contactsListFragment: ContactsListFragment)

    fun inject(contactSearchFragment: ContactSearchFragment)

    fun inject(transferDialpadFragment: TransferDialpadFragment)
}
