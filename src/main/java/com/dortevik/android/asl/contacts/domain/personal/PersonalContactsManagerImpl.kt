/*
 * Holds the device contacts in a state flow. load reads them through the repository under a mutex
 * and sets ContactsReady or ContactsUnavailable. loadContacts starts such a load on a background
 * scope, and the change observer calls loadContacts on every provider change. Lookups go through
 * readyContacts, which loads on demand, then answer from the in-memory map and strip fields
 * through project. Each load gets a fresh TaskCancelFlag, and a load whose flag was cancelled
 * leaves the state as it was.
 */
package com.dortevik.android.asl.contacts.domain.personal

import com.dortevik.android.asl.contacts.data.personal.PersonalContactsChangeObserverImpl
import com.dortevik.android.asl.contacts.data.personal.PersonalContactsRepository
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactIdentifier
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.utils.TaskCancelFlag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps the device contacts in memory, reloads them when the provider reports a change, and
 * answers lookups from that copy.
 */
class PersonalContactsManagerImpl private constructor(
    private val repository: PersonalContactsRepository,
    private val changeObserver: PersonalContactsChangeObserverImpl
) : PersonalContactsManager, IManager {

    private val _state = MutableStateFlow<PersonalContactsState>(PersonalContactsState.NotInitialised)

    override val personalContactsState: StateFlow<PersonalContactsState>
        get() = _state

    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val loadMutex = Mutex()

    /**
     * Volatile because loadContacts, reset and onCleared cancel it from any thread, while load
     * replaces it inside the mutex.
     */
    @Volatile
    private var cancelFlag: TaskCancelFlag? = null
    private var loadJob: Job? = null

    /**
     * Starts a reload in the background; a reload still running is cancelled first.
     */
    @Synchronized
    override fun loadContacts() {
        // The flag is cancelled as well as the job, because job cancellation does not interrupt
        // the blocking provider read. When that read returns, load sees the cancelled flag and
        // discards the result.
        cancelFlag?.cancel()
        loadJob?.cancel()
        loadJob = coroutineScope.launch { load() }
    }

    override suspend fun getAll(projectionOptions: ProjectionOptions): Map<ContactIdentifier, Contact.Personal> =
        readyContacts().mapValues { it.value.project(projectionOptions) }

    override suspend fun getById(
        contactId: Long,
        lookupKey: String,
        projectionOptions: ProjectionOptions
    ): Contact.Personal? {
        val contacts = readyContacts()
        // Tries the exact id and lookup key first. Failing that, it takes any contact with the
        // same non-empty lookup key, so a contact whose id differs from the caller's is still
        // found.
        val contact = contacts[ContactIdentifier(contactId, lookupKey)]
            ?: contacts.values.firstOrNull { it.lookUpKey == lookupKey && lookupKey.isNotEmpty() }
        return contact?.project(projectionOptions)
    }

    /**
     * The first contact, in name order, that has the number.
     */
    override suspend fun getByNumber(number: String?, projectionOptions: ProjectionOptions): Contact.Personal? {
        if (number.isNullOrEmpty()) return null
        // Sorted on every call, so when several contacts match, the one that sorts first is always
        // returned. Only phone entries are compared, never e-mails.
        return readyContacts().values
            .sorted()
            .firstOrNull { contact ->
                contact.numbers.any { it is PersonalNumber.Phone && ContactUtils.compareNumbers(it.number, number) }
            }
            ?.project(projectionOptions)
    }

    /**
     * Asks the provider rather than the in-memory copy, so it reflects current ids even before a
     * reload.
     */
    override suspend fun checkContactIdentifier(contactId: Long, lookupKey: String): ContactIdentifier? =
        repository.getContactIdentifier(contactId, lookupKey)

    override fun registerContactsChangesObserver() {
        // Every provider change triggers a full reload, which cancels any reload still running.
        changeObserver.register { loadContacts() }
        // Contacts not read yet (access given before this start, or while the app was away) are read now.
        if (_state.value !is PersonalContactsState.ContactsReady) loadContacts()
    }

    override suspend fun reset() {
        // Uses the same lock as loadContacts, so a reset cannot interleave with a reload being
        // started.
        synchronized(this) {
            cancelFlag?.cancel()
            loadJob?.cancel()
            loadJob = null
        }
        // Makes the next lookup through readyContacts load again.
        _state.value = PersonalContactsState.NotInitialised
    }

    override fun onCleared() {
        changeObserver.unregister()
        cancelFlag?.cancel()
        // Cancels the scope for good. A job that loadContacts launches afterwards never runs.
        coroutineScope.cancel()
    }

    /**
     * The loaded contacts; loads them first when they are not loaded yet. Empty when the contacts
     * can't be read.
     */
    private suspend fun readyContacts(): Map<ContactIdentifier, Contact.Personal> {
        (_state.value as? PersonalContactsState.ContactsReady)?.let { return it.contacts }
        // Loops because a load can end without a final state. When a reload cancels its flag, that
        // load returns leaving Loading, and the next pass loads again. The mutex makes each pass
        // wait for a load that is already running.
        while (true) {
            load()
            when (val state = _state.value) {
                is PersonalContactsState.ContactsReady -> return state.contacts
                is PersonalContactsState.ContactsUnavailable -> return emptyMap()
                else -> Unit
            }
        }
    }

    private suspend fun load() = loadMutex.withLock {
        val flag = TaskCancelFlag()
        // Stored so that loadContacts and reset can cancel this very read.
        cancelFlag = flag
        // A reload over ready contacts keeps them visible instead of showing Loading.
        if (_state.value !is PersonalContactsState.ContactsReady) {
            _state.value = PersonalContactsState.Loading
        }
        val result = repository.loadContacts(flag)
        // A cancelled read changes nothing, so readers keep whatever state was set before.
        if (flag.isCancelled) return@withLock
        _state.value = when (result) {
            is ContactsResult.ContactsReceived -> PersonalContactsState.ContactsReady(result.contacts)
            is ContactsResult.ContactsUnavailable -> PersonalContactsState.ContactsUnavailable
        }
    }

    /**
     * Drops what the caller did not ask for: e-mail entries, the organization, number labels and
     * the ringtone.
     */
    private fun Contact.Personal.project(options: ProjectionOptions): Contact.Personal {
        // E-mails are dropped unless withEmails is set, and labels are cleared entry by entry
        // unless withLabels is set. For example, with both off, a phone entry labelled Mobile plus
        // an e-mail entry become just the phone entry with a null label.
        val projectedNumbers = numbers
            .filter { options.withEmails || it !is PersonalNumber.Email }
            .map { number ->
                if (options.withLabels) number else when (number) {
                    is PersonalNumber.Phone -> number.copy(label = null)
                    is PersonalNumber.Email -> number.copy(label = null)
                }
            }
        return copy(
            numbers = projectedNumbers,
            organization = if (options.withOrganizations) organization else null,
            ringtoneUri = if (options.withRingtones) ringtoneUri else null
        )
    }

    companion object {
        /**
         * The only way to build an instance, since the constructor is private.
         */
        fun newInstance(
            repository: PersonalContactsRepository,
            changeObserver: PersonalContactsChangeObserverImpl
        ): PersonalContactsManagerImpl = PersonalContactsManagerImpl(repository, changeObserver)
    }
}
