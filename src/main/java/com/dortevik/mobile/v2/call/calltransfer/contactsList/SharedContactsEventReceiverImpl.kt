/*
 * Loads the current account's shared contact book off the main thread and publishes it as a picker
 * list through a BehaviorSubject, so late subscribers get the latest list. Construction registers
 * this instance with the service manager's event bus and starts a first load. clear unregisters it
 * and cancels the coroutine scope, after which onRefresh starts no further loads. Channel events
 * replace the stored in-call presence data and republish the cached contacts without reloading
 * them; both paths write contacts on the main thread.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.bookcontacts.models.BookType
import com.dortevik.android.asl.bookcontacts.repository.BookContactsRepository
import com.dortevik.android.asl.bookcontacts.repository.BookContactsRepositoryFactory
import com.dortevik.android.asl.contacts.toContactModel
import com.dortevik.android.asl.contacts.domain.shared.toSharedContacts
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.KazooAccountChannelsReceivedEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.webapi.InCallPresence
import com.dortevik.android.asl.models.webapi.KazooExtensionInCallPresence
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus
import com.dortevik.mobile.utilities.formatPhoneNumber

import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SharedContactsEventReceiverImpl : ContactsListEventReceiver {

    private val repository: BookContactsRepository = BookContactsRepositoryFactory.create()

    override val contactsListObservable = BehaviorSubject.create<ContactsListState>().apply {
        subscribeOn(Schedulers.io())
    }
    private val serviceManager get() = ServiceManager.getInstance()
    private val accountManager get() = serviceManager.getManager("account") as IAccountManager
    private val currentAccount: AccountModel get() = accountManager.currentAccount

    private var kazooChannelData = emptyList<KazooExtensionInCallPresence>()
    /**
     * Formats the given phone with formatPhoneNumber(null) and compares it to each stored phone;
     * the first match wins, and the result is null when nothing matches or no channel event has
     * arrived yet.
     */
    override fun getInCallPresence(phone: String): KazooExtensionInCallPresence? = kazooChannelData.find {
        phone.formatPhoneNumber(null) == it.phone
    }

    private var contacts: List<ContactModel> = emptyList()
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    init {
        with(serviceManager.eventBus) {
            // The check keeps the same instance from being registered twice when the event bus
            // already holds it.
            if (!isRegistered(this@SharedContactsEventReceiverImpl)) {
                register(this@SharedContactsEventReceiverImpl)
            }
        }
        onRefresh()
    }

    override fun clear() {
        with(serviceManager.eventBus) {
            if (isRegistered(this@SharedContactsEventReceiverImpl)) {
                unregister(this@SharedContactsEventReceiverImpl)
            }
        }
        coroutineScope.cancel()
    }

    override fun onRefresh() {
        coroutineScope.launch {
            val sharedContacts = getSharedContacts()
            // The contacts field and the subject are updated on Main, the same thread the event
            // handler runs on, so contacts is only touched from one thread.
            withContext(Dispatchers.Main) {
                contacts = sharedContacts.map(Contact.Shared::toContactModel)
                val list = convertContactsToPickerContactModel(contacts)
                contactsListObservable.onNext(ContactsListState.Contacts(list))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChannelsEvent(event: KazooAccountChannelsReceivedEvent) {
        kazooChannelData = event.list
        // Reuses the last loaded contacts, so an event that arrives before the first load finishes
        // publishes an empty list.
        val list = convertContactsToPickerContactModel(contacts)
        contactsListObservable.onNext(ContactsListState.Contacts(list))
    }

    private suspend fun getSharedContacts(): List<Contact.Shared> {
        // With no account properties the picker gets an empty list instead of an error.
        val accountProperties = currentAccount.getAccountProperties() ?: return emptyList()
        val result = repository.getContacts(accountProperties, BookType.SHARED)
        // A failed fetch falls back to the repository's cached data, and both branches are sorted
        // by sortKey.
        return when (result) {
            is Result.Success -> result.data.toSharedContacts()
            is Result.Failure -> result.cachedData.toSharedContacts()
        }
            .sortedBy { it.sortKey }
    }

    private fun convertContactsToPickerContactModel(contacts: List<ContactModel>): List<PickerContactModel> =
        contacts.map { it.toPickerContactModel() }

    /**
     * Presence fields are fixed defaults; live in-call state is looked up separately through
     * getInCallPresence.
     */
    private fun ContactModel.toPickerContactModel(): PickerContactModel = PickerContactModel(
        name,
        lookupKey,
        numbers,
        PresenceStatus.EMPTY,
        InCallPresence.Default
    )
}
