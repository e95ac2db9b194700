/*
 * Provides the call-transfer picker with a live list of company extensions, merged with user
 * presence and in-call status, through a BehaviorSubject. On construction it registers on the
 * event bus and reads the book-contacts cache on an IO coroutine. If the cache yields nothing, it
 * asks the extension manager for local extensions, whose answer comes back as a
 * CompanyGetListLocalEvent matched by requestId. An empty local answer triggers onRefresh, which
 * forces a cache sync and otherwise starts a remote fetch that returns as CompanyGetListEvent. The
 * contacts and kazooChannelData fields are rebuilt into picker models whenever either changes, and
 * clear unregisters from the bus and cancels the coroutine scope.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.bookcontacts.BookContactsAvailabilityChecker
import com.dortevik.android.asl.bookcontacts.interactors.company.CompanyContactsInteractor
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.contacts.domain.extension.ExtensionType
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.CompanyGetListEvent
import com.dortevik.android.asl.events.CompanyGetListLocalEvent
import com.dortevik.android.asl.events.ContactUpdEvent
import com.dortevik.android.asl.events.KazooAccountChannelsReceivedEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.UserPresenceManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.NumberModel
import com.dortevik.android.asl.models.webapi.ExtensionsModel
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

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompanyContactsEventReceiverImpl(
    private val companyContactsInteractor: CompanyContactsInteractor,
    private val requestId: String,
    private val showOnlyUsers: Boolean,
    private val callerExt: String
) : ContactsListEventReceiver {
    /**
     * A BehaviorSubject replays the latest state to each new subscriber, so a screen that
     * subscribes late still gets the current list.
     */
    override val contactsListObservable = BehaviorSubject.create<ContactsListState>()

    /**
     * Holds the latest channel list from KazooAccountChannelsReceivedEvent. Entries are matched
     * against formatted phone numbers.
     */
    private var kazooChannelData = emptyList<KazooExtensionInCallPresence>()
    private var contacts = emptyList<ExtensionsModel.Extension>()
    /**
     * Shared by both cache loads and cancelled in clear, so no load can publish after the receiver
     * is cleared.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    init {
        contactsListObservable.subscribeOn(Schedulers.io())
        val eventBus = serviceManager.eventBus
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }

        // Runs only after registration, so the CompanyGetListLocalEvent this request may produce
        // is not missed.
        requestExtensionsLocalAsync()
    }

    private val serviceManager: ServiceManager get() = ServiceManager.getInstance()
    private val accountManager get() = serviceManager.getManager("account") as IAccountManager
    private val extensionManager get() = serviceManager.getManager("extension_manager") as ExtensionManager
    private val userPresenceManager get() = serviceManager.getManagerV2("mattermost_user_manager") as UserPresenceManager

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCompanyGetListLocalEvent(event: CompanyGetListLocalEvent) {
        // Several receivers can share the bus, so events answering other requests are ignored.
        if (requestId != event.requestId) {
            return
        }

        if (event.extensionsModelList.isNullOrEmpty()) {
            // onRefresh publishes only after its coroutine resumes on the main dispatcher, so
            // Refreshing is normally emitted before any refreshed list.
            onRefresh()
            contactsListObservable.onNext(ContactsListState.Refreshing)
        } else {
            contacts = event.extensionsModelList
            contactsListObservable.onNext(ContactsListState.Contacts(convertCompanyExtToPickerContactModel(contacts, kazooChannelData)))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCompanyGetListEvent(event: CompanyGetListEvent) {
        if (requestId != event.requestId) {
            return
        }

        when {
            // Success replaces the contacts. An IO error emits nothing and keeps the last state
            // shown. Any other failure emits Error.
            event.status.isSuccess -> {
                contacts = event.extensionsModelList
                contactsListObservable.onNext(ContactsListState.Contacts(convertCompanyExtToPickerContactModel(contacts, kazooChannelData)))
            }
            !event.status.isIoError -> {
                contactsListObservable.onNext(ContactsListState.Error(event.status))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactsUpdated(event: ContactUpdEvent) {
        // Any contact update reloads from the cache without a forced sync, falling back to the
        // local extension request.
        requestExtensionsLocalAsync()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChannelsEvent(event: KazooAccountChannelsReceivedEvent) {
        // The new channel list re-renders the current contacts. If no contacts have loaded yet,
        // this emits an empty Contacts list.
        kazooChannelData = event.list
        contactsListObservable.onNext(ContactsListState.Contacts(convertCompanyExtToPickerContactModel(contacts, kazooChannelData)))
    }

    override fun onRefresh() {
        //access the cache on the bg thread
        coroutineScope.launch {
            // forceSync is true here, unlike the initial load.
            val cachedContacts = getCompanyContacts(true)

            // accessing the Managers on the UI thread
            withContext(Dispatchers.Main) {
                if (cachedContacts.isNotEmpty()) {
                    contacts = cachedContacts
                    contactsListObservable.onNext(ContactsListState.Contacts(convertCompanyExtToPickerContactModel(contacts, kazooChannelData)))
                } else {
                    val _account = accountManager.currentAccount
                    // With no current account nothing is requested, so the state stays at whatever
                    // was last emitted, such as Refreshing.
                    if (_account != null) {
                        extensionManager.retrieveCompanyListAsync(
                            requestId, true, showOnlyUsers, callerExt, _account
                        )
                    }
                }
            }
        }
    }

    private fun requestExtensionsLocalAsync() {
        //access the cache on the bg thread
        coroutineScope.launch {
            val cachedContacts = getCompanyContacts(false)

            // accessing the Managers on the UI thread
            withContext(Dispatchers.Main) {
                if (cachedContacts.isNotEmpty()) {
                    contacts = cachedContacts
                    contactsListObservable.onNext(ContactsListState.Contacts(convertCompanyExtToPickerContactModel(contacts, kazooChannelData)))
                } else {
                    val _account = accountManager.currentAccount
                    if (_account != null) {
                        // The result arrives later as CompanyGetListLocalEvent with this
                        // requestId, not as a return value.
                        extensionManager.getExtensionsLocalAsync(
                            requestId, true, showOnlyUsers, callerExt, _account
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns an empty list when book contacts are unavailable. On Failure it falls back to the
     * cached data, and a null list also becomes empty. An empty result sends both callers to the
     * extension manager.
     */
    private suspend fun getCompanyContacts(forceSync: Boolean): List<ExtensionsModel.Extension> {
        return if (BookContactsAvailabilityChecker.isAvailable()) {
            val contacts = when (val result = companyContactsInteractor.getCompanyContacts(showOnlyUsers, callerExt, forceSync)) {
                is Result.Success -> result.data
                is Result.Failure -> result.cachedData
            }
            contacts?.map { it.toExtensionModel() } ?: emptyList()
        } else {
            emptyList()
        }
    }

    /**
     * Only number, name, avatar and type are copied. phoneNumbers keeps the default of a new
     * Extension.
     */
    private fun Contact.Extension.toExtensionModel() = ExtensionsModel.Extension().apply {
        this.number = this@toExtensionModel.extension
        this.name = this@toExtensionModel.name
        this.avatarUrl = this@toExtensionModel.avatarUrl
        this.type = this@toExtensionModel.type.string
    }

    override fun getInCallPresence(phone: String): KazooExtensionInCallPresence? {
        // The input is formatted before comparing, and the first matching channel wins.
        return kazooChannelData.find { formatPhoneNumber(phone) == it.phone }
    }

    private fun convertCompanyExtToPickerContactModel(list: List<ExtensionsModel.Extension>, callStatusList: List<KazooExtensionInCallPresence>): List<PickerContactModel> {
        val contactModels = mutableListOf<PickerContactModel>()
        val statuses = userPresenceManager.getStatuses()
        for (ext: ExtensionsModel.Extension in list) {
            // Extensions without a name show their number instead.
            val name = ext.name ?: ext.number
            val phoneNumbers = preparePhoneNumbers(ext)
            // Without any presence statuses, every contact gets PresenceStatus.EMPTY.
            val presence = statuses?.let { PresenceStatus.Mapper.toPresenceStatus(ext, it) } ?: PresenceStatus.EMPTY
            // A contact is InCall if either its extension number or any of its phone numbers
            // matches a channel.
            val inCallPresence = if (checkInCallPresence(ext.number, callStatusList) ||
                ext.phoneNumbers.any { checkInCallPresence(it, callStatusList) }
            ) InCallPresence.InCall else InCallPresence.Default
            contactModels += PickerContactModel(name, "", phoneNumbers, presence, inCallPresence)
        }
        return contactModels
    }

    private fun checkInCallPresence(phone: String, callStatusList: List<KazooExtensionInCallPresence>): Boolean {
        return callStatusList.any { formatPhoneNumber(phone) == it.phone }
    }

    private fun preparePhoneNumbers(ext: ExtensionsModel.Extension): List<NumberModel> {
        val phones = mutableListOf<NumberModel>()
        // An extension with no phone numbers still gets one dialable entry, using its extension
        // number.
        if (ext.phoneNumbers.isEmpty()) {
            val model = NumberModel()

            model.number = ext.number
            model.type = 2
            model.extensionType = ExtensionType.parse(ext.type)
            model.label = ext.number
            phones.add(model)
        } else {
            ext.phoneNumbers.forEach {
                val model = NumberModel()

                // A single phone number is replaced by the extension number. For example,
                // phoneNumbers ["5551234"] with number "101" yields one entry "101", while two
                // phone numbers yield two entries with their own numbers. Every entry is labelled
                // with the extension number.
                val number = if (ext.phoneNumbers.size > 1) it else ext.number
                model.number = number
                model.type = 2
                model.extensionType = ExtensionType.parse(ext.type)
                model.label = ext.number
                phones.add(model)
            }
        }
        return phones
    }

    override fun clear() {
        val eventBus = serviceManager.eventBus
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
        // Cancelling the scope stops pending cache loads, and the scope cannot be relaunched
        // afterwards, so the receiver must not be reused after clear.
        coroutineScope.cancel()
    }
}
