/*
 * Publishes personal device contacts as picker rows for the call-transfer contact list, and looks
 * up in-call presence by phone number. Loading is asynchronous. onRefresh and contact-update
 * events ask the contacts manager for a filtered, alphabetically sorted list tagged with
 * GET_CONTACTS_REQUEST_CODE. The reply comes back on the main thread as a ContactGetListEvent,
 * which is cached and emitted. The constructor only starts the request, so the BehaviorSubject
 * stays empty until that reply arrives.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList

import com.dortevik.android.asl.events.ContactGetListEvent
import com.dortevik.android.asl.events.ContactUpdEvent
import com.dortevik.android.asl.events.KazooAccountChannelsReceivedEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICommonContactsManager
import com.dortevik.android.asl.managers.interfaces.IContactsManager
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.webapi.InCallPresence
import com.dortevik.android.asl.models.webapi.KazooExtensionInCallPresence
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus
import com.dortevik.mobile.utilities.formatPhoneNumber
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalContactsEventReceiverImpl : ContactsListEventReceiver {

    override val contactsListObservable: BehaviorSubject<ContactsListState> =
        BehaviorSubject.create<ContactsListState>().apply {
            subscribeOn(Schedulers.io())
        }

    private var kazooChannelData = listOf<KazooExtensionInCallPresence>()
    private var contacts = listOf<ContactModel>()

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val contactsManager: IContactsManager
        get() = serviceManager.getManager("contacts") as IContactsManager

    init {
        // Registration comes before onRefresh so this instance is subscribed when the reply to its
        // request is posted. With a null bus, the request is still made but nothing here receives
        // the reply.
        eventBus?.apply { if (!isRegistered(this@PersonalContactsEventReceiverImpl))
            register(this@PersonalContactsEventReceiverImpl)
        }
        onRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactGetListEvent(event: ContactGetListEvent) {
        // Only replies with the listed codes update contacts and emit.
        when(event.requestCode) {
            // Emission happens only for a non-null list. The list is cached first so that later
            // channel events can re-emit it.
            GET_CONTACTS_REQUEST_CODE, -1 ->
                event.contactModelList.also { contacts = it }?.let {
                    contactsListObservable.onNext(
                        ContactsListState.Contacts(
                            convertContactsToPickerContactModel(
                                it
                            )
                        )
                    )
                }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactUpdEvent(event: ContactUpdEvent) {
        // Any contact update reloads the whole list rather than patching it. The result arrives
        // later through onContactGetListEvent.
        searchContactsByFilter()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChannelsEvent(event: KazooAccountChannelsReceivedEvent) {
        kazooChannelData = event.list
        contactsListObservable.onNext(ContactsListState.Contacts(convertContactsToPickerContactModel(contacts)))
    }

    private fun searchContactsByFilter() {
        val filterConditions = ICommonContactsManager.FilterConditions(
            false,
            false,
            true,
            false,
            false,
            true,
            false,
            false
        )

        // The request code lets onContactGetListEvent recognise this reply among other list
        // events.
        contactsManager.getFilteredContactsAsync(
            "",
            filterConditions,
            ICommonContactsManager.SortType.ALPHABET_SORT_KEY,
            GET_CONTACTS_REQUEST_CODE
        )
    }

    override fun onRefresh() {
        searchContactsByFilter()
    }

    override fun getInCallPresence(phone: String): KazooExtensionInCallPresence? {
        // Returns null until a channel event has supplied data, or when no entry's phone equals
        // the formatted input.
        return kazooChannelData.firstOrNull { phone.formatPhoneNumber() == it.phone }
    }

    private fun convertContactsToPickerContactModel(list: List<ContactModel>): List<PickerContactModel> {
        return list.map {
            PickerContactModel(
                name = it.name,
                lookUpKey = it.lookupKey,
                numbers = it.numbers,
                userPresence = PresenceStatus.EMPTY,
                inCallPresence = InCallPresence.Default
            )
        }
    }

    private val eventBus: EventBus?
        get() = serviceManager.getEventBus()

    override fun clear() {
        eventBus?.apply { if (isRegistered(this@PersonalContactsEventReceiverImpl))
            unregister(this@PersonalContactsEventReceiverImpl)
        }
    }

    companion object {
        const val GET_CONTACTS_REQUEST_CODE = 1
    }

}
