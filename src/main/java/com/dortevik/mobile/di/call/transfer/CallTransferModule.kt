/*
 * Dagger module that adds the call-transfer screens' ViewModel implementations to a multibound map
 * keyed by class through ViewModelKey, and binds the contact list interactor. Each @Binds entry
 * adds one implementation under its own class, so code that injects the map looks each ViewModel
 * up by that class. Keys in the map must be unique, because Dagger rejects two entries with the
 * same key. The interactor binding carries ActivityScope, so a component of that scope that
 * installs this module hands one shared instance to every consumer.
 */
package com.dortevik.mobile.di.call.transfer

import androidx.lifecycle.ViewModel
import com.dortevik.android.asl.v2.di.base.ActivityScope
import com.dortevik.mobile.di.base.ViewModelKey
import com.dortevik.mobile.v2.call.calltransfer.CallTransferDialogViewModelImpl
import com.dortevik.mobile.v2.call.calltransfer.attendedtransfer.AttendedTransferDialogViewModelImpl
import com.dortevik.mobile.v2.call.calltransfer.contactlistinteractor.ContactListInteractor
import com.dortevik.mobile.v2.call.calltransfer.contactlistinteractor.ContactListInteractorImpl
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerViewModelImpl
import com.dortevik.mobile.v2.call.calltransfer.contactsList.ContactsListViewModelImpl
import com.dortevik.mobile.v2.call.calltransfer.contactsearch.ContactSearchViewModelImpl
import com.dortevik.mobile.v2.call.calltransfer.transferdialpad.TransferDialpadViewModelImpl
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
interface CallTransferModule {

    @Binds
    @IntoMap
    @ViewModelKey(CallTransferDialogViewModelImpl::class)
    fun bindCallTransferDialogViewModel(impl: CallTransferDialogViewModelImpl): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(AttendedTransferDialogViewModelImpl::class)
    fun bindAttendedTransferDialogViewModel(impl: AttendedTransferDialogViewModelImpl): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ContactsListViewModelImpl::class)
    fun bindContactsListViewModel(impl: ContactsListViewModelImpl): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ContactSearchViewModelImpl::class)
    fun bindContactSearchViewModelImpl(impl: ContactSearchViewModelImpl): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TransferDialpadViewModelImpl::class)
    fun bindTransferDialpadViewModel(impl: TransferDialpadViewModelImpl): ViewModel
    
    @Binds
    @IntoMap
    @ViewModelKey(ContactPickerViewModelImpl::class)
    fun bindContactPickerViewModel(impl: ContactPickerViewModelImpl): ViewModel
    
    /**
     * Scoped binding: one ContactListInteractorImpl lives per instance of the ActivityScope
     * component, rather than a new one per injection site.
     */
    @Binds
    @ActivityScope
    fun bindContactListInteractor(impl: ContactListInteractorImpl): ContactListInteractor
}
