/*
 * Runs the contact search screen used during call transfer. Filter text from sendAction goes into
 * a subject, is debounced for 300 ms and deduplicated, and each term loads contacts on the io
 * scheduler. switchMap drops results for older terms. The results are mapped with presence
 * statuses and posted to contactsListState on the main thread. Selection actions either publish a
 * state (empty, in call, several numbers) or route the chosen number by picker type. initViewModel
 * must run before sendAction, because pickerType, eventReceiver and mapper are lateinit and only
 * set there; onCleared disposes the pipeline.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsearch

import androidx.lifecycle.MutableLiveData
import com.dortevik.android.asl.BaseApp
import com.dortevik.android.asl.bookcontacts.BookContactsAvailabilityChecker
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICommonContactsManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.IContactsManager
import com.dortevik.android.asl.managers.interfaces.UserPresenceManager
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.UsersPresenceDomainModel
import com.dortevik.android.asl.models.webapi.InCallPresence
import com.dortevik.android.asl.sip.interactor.CallInteractor
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.ui.contacts.viewobjects.SearchResultMapper
import com.dortevik.mobile.utilities.resource.ResourceUtils
import com.dortevik.mobile.utilities.resource.ResourceUtilsImpl
import com.dortevik.mobile.v2.call.CallRouter
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment
import com.dortevik.mobile.v2.call.calltransfer.transferdialpad.TransferDialpadEventReceiver
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.ViewState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ContactSearchViewModelImpl @Inject constructor(
    private val router: CallRouter,
    private val interactor: CallInteractor,
) : BaseViewModel<ViewState>(), ContactSearchViewModel {

    /**
     * Assigned only in initViewModel, so any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pickerType: ContactPickerFragment.ContactPickerType
    private lateinit var eventReceiver: TransferDialpadEventReceiver
    val resourceUtils: ResourceUtils = ResourceUtilsImpl(BaseApp.app.applicationContext)
    /**
     * Each access below fetches the manager from the ServiceManager singleton again rather than
     * caching it, and the casts throw ClassCastException if a different type is registered under
     * that key.
     */
    private val serviceManager
        get() = ServiceManager.getInstance()

    private val contactsManager
        get() = serviceManager.getManager("contacts") as IContactsManager

    private val configurationManager
        get() = serviceManager.getManager("configuration") as IConfigurationManager

    private val userPresenceManager
        get() = serviceManager.getManagerV2("mattermost_user_manager") as UserPresenceManager

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Carries filter strings from SearchContacts actions into the pipeline. A PublishSubject does
     * not replay, so terms sent before initViewModel subscribes are lost.
     */
    private val searchContactsObservable: PublishSubject<String> = PublishSubject.create<String>()
    private lateinit var mapper: SearchResultMapper

    override val contactsListState: MutableLiveData<ContactSearchState> =
        MutableLiveData(ContactSearchState.Default)

    companion object {
        const val TAG = "ContactsListViewModelImpl"
    }

    override fun initViewModel(contactPickerType: ContactPickerFragment.ContactPickerType) {
        pickerType = contactPickerType
        eventReceiver = TransferDialpadEventReceiver()
        // The isolated extension flag is read once here, so a later configuration change does not
        // affect mapping for this view model.
        mapper = SearchResultMapper(resourceUtils, configurationManager.configuration.isIsolatedExtensionEnabled)

        // Typing "a", "al", "ali" within 300 ms emits only "ali", and the same term repeated after
        // a pause is dropped. A failed lookup is logged and replaced by an empty stream, so the
        // outer subscription stays alive and the state keeps its last value.
        val observable = searchContactsObservable
            .debounce(300, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .switchMap { t ->
                Observable.fromCallable { getContacts(t) }.subscribeOn(Schedulers.io())
                    .doOnError { e -> ASLog.e(e.message) }
                    .onErrorResumeNext(Observable.empty<List<ContactModel>>())
            }
            .observeOn(AndroidSchedulers.mainThread())

        // Presence statuses are read again for every result list; when they are null, an empty map
        // with false is used instead.
        disposables.add(observable.subscribe({ contacts ->
            contactsListState.value =
                ContactSearchState.Contacts(mapper.mapToViewObjects(contacts, userPresenceManager.getStatuses() ?: UsersPresenceDomainModel(emptyMap(), false)))
        }, { t ->
            ASLog.e(t.message)
        }))
    }

    override fun sendAction(action: ContactSearchAction) {
        when (action) {
            is ContactSearchAction.Close -> {
                router.closeContactSearchScreen()
            }
            is ContactSearchAction.SelectPnoneNumber -> {
                // Zero numbers gives an error state, exactly one is checked for in-call presence,
                // and two or more let the user pick.
                if (action.phones.isEmpty()) {
                    contactsListState.value = ContactSearchState.ErrorEmptyContact
                } else if (action.phones.size == 1) {
                    // A null presence for the number counts as not in call, so the transfer goes
                    // ahead.
                    val call = eventReceiver.getCallPresence(action.phones.first().number)
                    if (call?.inCallPresence == InCallPresence.InCall) {
                        contactsListState.value = ContactSearchState.ContactIsInCall(action.phones, action.name)
                    } else {
                        processPhoneNumber(action.phones.first().number)
                    }
                } else {
                    contactsListState.value = ContactSearchState.SelectPhoneNumber(action.phones, action.name)
                }
            }
            is ContactSearchAction.SearchContacts -> {
                searchContactsObservable.onNext(action.filter)
            }
            is ContactSearchAction.TransferToNumber -> {
                processPhoneNumber(action.phone)
            }
            is ContactSearchAction.ShowDialpad -> {
                // The search screen is closed before the dialpad opens, with the same picker type
                // passed on.
                router.closeContactSearchScreen()
                router.openCallTransferDialpad(pickerType)
            }
        }
    }

    /**
     * This runs on the io thread inside switchMap. In ToVoicemail mode voicemail entries are
     * excluded and shared contacts are never added; otherwise shared contacts are added only when
     * book contacts are available.
     */
    private fun getContacts(filter: String?): List<ContactModel> {
        val includeVoicemail = pickerType != ContactPickerFragment.ContactPickerType.ToVoicemail
        val filterConditions =  ICommonContactsManager.FilterConditions(
            false,
            true,
            true,
            true,
            true,
            includeVoicemail,
            false,
            false
        )
        if (BookContactsAvailabilityChecker.isAvailable()
            && pickerType != ContactPickerFragment.ContactPickerType.ToVoicemail
        ) {
            filterConditions.setWithSharedContacts(true)
        }
        return contactsManager
            .getContacts(filter, filterConditions, ICommonContactsManager.SortType.ALPHABET)
    }

    /**
     * Handles both a single-number selection and a typed number (TransferToNumber) the same way,
     * depending on the picker type given to initViewModel.
     */
    private fun processPhoneNumber(phone: String) {
        when (pickerType) {
            ContactPickerFragment.ContactPickerType.ToContact -> interactor.transferToNumber(phone)
            ContactPickerFragment.ContactPickerType.ToVoicemail -> interactor.transferToVoicemail(phone)
            // The state is published before the picker closes, so an observer still sees the
            // number of the new call.
            ContactPickerFragment.ContactPickerType.AddNewCall -> {
                    contactsListState.value = ContactSearchState.AddNewCall(phone)
                    router.closeContactPickerScreen()
            }
            // The picker closes and the attended transfer dialog opens before the transfer starts;
            // then the number is published through the AddNewCall state.
            ContactPickerFragment.ContactPickerType.AttendedTransfer -> {
                router.closeContactPickerScreen()
                router.openAttendedTransferDialog()
                interactor.startTransferAttendedCall()
                contactsListState.value = ContactSearchState.AddNewCall(phone)
            }
        }
    }

    /**
     * Releasing the event receiver and disposing the subscription stops any search result from
     * being posted after clearing.
     */
    override fun onCleared() {
        super.onCleared()
        eventReceiver.clear()
        disposables.dispose()
    }
}
