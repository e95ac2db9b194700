/*
 * Drives the contact picker shown during a call. initViewModel picks a contacts source by fragment
 * type, forwards every state that source emits into LiveData, and starts the interactor's channel
 * refresh. sendAction turns user intents into states or calls. A chosen number is either
 * transferred, sent to voicemail or handed back as a new call, depending on the picker mode.
 * onCleared undoes what initViewModel set up.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList

import androidx.lifecycle.MutableLiveData

import com.dortevik.android.asl.bookcontacts.interactors.company.CompanyContactsInteractorBookImpl
import com.dortevik.android.asl.models.webapi.InCallPresence
import com.dortevik.android.asl.sip.interactor.CallInteractor
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.v2.call.CallRouter
import com.dortevik.mobile.v2.call.calltransfer.contactlistinteractor.ContactListInteractor
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.ViewState

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class ContactsListViewModelImpl @Inject constructor(
    private val router: CallRouter,
    private val callInteractor: CallInteractor,
    private val contactListInteractor: ContactListInteractor,
) : BaseViewModel<ViewState>(), ContactsListViewModel {

    /**
     * Set only by initViewModel; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var pickerType: ContactPickerFragment.ContactPickerType
    /**
     * Built once per view model and handed only to the company contacts source.
     */
    private val companyContactsInteractor = CompanyContactsInteractorBookImpl()

    companion object {
        const val TAG = "ContactsListViewModelImpl"
        private const val GET_GENERAL_LIST_REQUEST_ID = "general_list"
        private const val GET_TRANSFER_EXT_REQUEST_ID = "transfer_ext"
        private const val GET_TRANSFER_VOICEMAIL_REQUEST_ID = "transfer_voicemail"
        private const val TICK_INTERVAL = 5000L
    }

    /**
     * Starts at Default, so an observer gets a value as soon as it subscribes.
     */
    override val contactsListState = MutableLiveData<ContactsListState>(ContactsListState.Default)

    /**
     * Chosen in initViewModel; sendAction and onCleared use it, so they depend on that call having
     * run first.
     */
    private lateinit var eventReceiver: ContactsListEventReceiver
    private val disposables = CompositeDisposable()

    override fun initViewModel(
        type: ContactsListFragment.FragmentType,
        contactPickerType: ContactPickerFragment.ContactPickerType,
        showOnlyUsers: Boolean,
        callerExt: String,
    ) {
        // An empty callerExt wins over showOnlyUsers. With callerExt "" the id is general_list.
        // With a non-empty callerExt it is transfer_voicemail when showOnlyUsers is true and
        // transfer_ext when it is false.
        val requestId = when {
            callerExt.isEmpty() -> GET_GENERAL_LIST_REQUEST_ID
            showOnlyUsers -> GET_TRANSFER_VOICEMAIL_REQUEST_ID
            else -> GET_TRANSFER_EXT_REQUEST_ID
        }
        pickerType = contactPickerType
        // Only the company source gets the request id, showOnlyUsers and callerExt; every type
        // other than the three named ones falls back to personal contacts.
        eventReceiver = when (type) {
            ContactsListFragment.FragmentType.Shared -> SharedContactsEventReceiverImpl()
            ContactsListFragment.FragmentType.Company -> CompanyContactsEventReceiverImpl(
                companyContactsInteractor,
                requestId,
                showOnlyUsers,
                callerExt
            )

            ContactsListFragment.FragmentType.Favourites -> FavoriteContactsEventReceiverImpl()
            else -> PersonalContactsEventReceiverImpl()
        }
        // Each emission replaces the screen state. Under RxJava an error ends the stream, so after
        // the log no later source updates reach the screen.
        disposables.add(eventReceiver.contactsListObservable.subscribe({
            contactsListState.value = it
        }, {
            ASLog.e("${TAG} ${it.message}", it)
        }))
        // Paired with stopRefreshingKazooChannels in onCleared.
        contactListInteractor.startRefreshingKazooChannels()
    }

    override fun sendAction(action: ContactsListAction) {
        when (action) {
            is ContactsListAction.SelectPnoneNumber -> {
                // No numbers gives an error, two or more ask the user to choose, and exactly one
                // goes straight through unless that number is busy.
                if (action.phones.isEmpty()) {
                    contactsListState.value = ContactsListState.ErrorEmptyContact
                } else if (action.phones.size != 1) {
                    contactsListState.value = ContactsListState.SelectPhoneNumber(action.phones, action.name)
                } else {
                    val phone = action.phones.first()
                    // A null presence fails the InCall check below, so a number with no presence
                    // data is processed as free.
                    val inCallPresence = eventReceiver.getInCallPresence(phone.number)
                    if (inCallPresence?.inCallPresence == InCallPresence.InCall) {
                        contactsListState.value = ContactsListState.ContactIsInCall(action.phones, action.name)
                    } else {
                        processPhoneNumber(phone.number)
                    }
                }
            }

            is ContactsListAction.TransferToNumber -> processPhoneNumber(action.phone)
            is ContactsListAction.Refresh -> {
                // The source reloads first. The screen then shows Refreshing until the source's
                // next emission replaces that state.
                eventReceiver.onRefresh()
                contactsListState.value = ContactsListState.Refreshing
            }

            is ContactsListAction.ShowDialpad -> router.openCallTransferDialpad(pickerType)
        }
    }

    /**
     * Acts on a number according to the picker mode set in initViewModel; any other picker type
     * falls through to the empty branch and nothing happens.
     */
    private fun processPhoneNumber(phone: String) {
        when (pickerType) {
            ContactPickerFragment.ContactPickerType.ToContact -> callInteractor.transferToNumber(phone)
            ContactPickerFragment.ContactPickerType.ToVoicemail -> callInteractor.transferToVoicemail(phone)
            ContactPickerFragment.ContactPickerType.AddNewCall -> {
                // The number is published before the picker closes, so observers receive it as the
                // result.
                contactsListState.value = ContactsListState.AddNewCall(phone)
                router.closeContactPickerScreen()
            }

            // Order here: close the picker, show the attended-transfer dialog, start the attended
            // transfer on the call, then publish the number as the new call to place.
            ContactPickerFragment.ContactPickerType.AttendedTransfer -> {
                router.closeContactPickerScreen()
                router.openAttendedTransferDialog()
                callInteractor.startTransferAttendedCall()
                contactsListState.value = ContactsListState.AddNewCall(phone)
            }

            else -> {}
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the source, stops forwarding its states and stops the channel refresh begun in
        // initViewModel.
        eventReceiver.clear()
        disposables.dispose()
        contactListInteractor.stopRefreshingKazooChannels()
    }
}
