/*
 * Merges personal, extension and shared contact sources into GroupedContacts snapshots.
 * Construction launches two IO coroutines. One combines the three managers' state flows into
 * allContactsFlow. The other republishes sorted personal contacts to personalContactsFlow whenever
 * the personal state is ContactsReady. Each manager is looked up by key from ServiceManager on
 * every call rather than being cached. getAllContactsWithFaxNumbers and updateContactInfo read the
 * managers on demand, and onCleared stops both collectors.
 */
package com.dortevik.android.asl.contacts.domain

import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.contacts.domain.extension.ExtensionNumber
import com.dortevik.android.asl.contacts.domain.extension.filter as filterExtensionContacts
import com.dortevik.android.asl.contacts.domain.extension.getExtensions
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsState
import com.dortevik.android.asl.contacts.domain.personal.ProjectionOptions
import com.dortevik.android.asl.contacts.domain.personal.filter as filterPersonalContacts
import com.dortevik.android.asl.contacts.domain.personal.getContacts
import com.dortevik.android.asl.contacts.domain.shared.SharedContactsManager
import com.dortevik.android.asl.contacts.domain.shared.filter as filterSharedContacts
import com.dortevik.android.asl.contacts.domain.shared.getContacts as getSharedContacts
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.Contact

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class GeneralContactsManager : IManager {
    /**
     * Owns both long-lived collectors started in init; once onCleared cancels it, neither flow
     * below receives further emissions.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Both flows start with an empty GroupedContacts, so collectors get a value before any source
     * manager has emitted.
     */
    val allContactsFlow = MutableStateFlow(GroupedContacts())
    val personalContactsFlow = MutableStateFlow(GroupedContacts())

    init {
        createEmitterForAllContactsFlow()
        subscribeOnPersonalContactsState()
    }

    private fun getPersonalContactsManager(): PersonalContactsManager =
        ServiceManager.getInstance().getManagerV2("personal_contacts_manager") as PersonalContactsManager

    private fun getExtensionContactsManager(): ExtensionManager =
        ServiceManager.getInstance().getManager("extension_manager") as ExtensionManager

    private fun getSharedContactsManager(): SharedContactsManager =
        ServiceManager.getInstance().getManagerV2("shared_contacts_manager") as SharedContactsManager

    /**
     * States other than ContactsReady are ignored, so personalContactsFlow keeps the last ready
     * list instead of being cleared while contacts reload.
     */
    private fun subscribeOnPersonalContactsState() {
        coroutineScope.launch {
            getPersonalContactsManager().personalContactsState.collect { state ->
                when (state) {
                    is PersonalContactsState.ContactsReady -> {
                        // The map's values are sorted by Contact's natural ordering before
                        // emitting, so UI order does not depend on map iteration order.
                        personalContactsFlow.emit(GroupedContacts(state.contacts.values.toList().sorted()))
                    }
                    else -> { /* do nothing */ }
                }
            }
        }
    }

    private fun createEmitterForAllContactsFlow() {
        coroutineScope.launch {
            // combine re-runs the transform whenever any of the three state flows changes. Each
            // run builds a fresh GroupedContacts from the latest value of all three.
            combine(getPersonalContactsManager().personalContactsState,
                getExtensionContactsManager().extensionsState,
                getSharedContactsManager().sharedContactsState
            ) { personalContactsData, extensionContactsData, sharedContactsData ->
                GroupedContacts(personalContactsData.getContacts(),
                    extensionContactsData.getExtensions(),
                    sharedContactsData.getSharedContacts())
            }.collect { allContactsFlow.emit(it) }
        }
    }

    /**
     * Builds a one-off filtered snapshot from the managers' current state values without
     * suspending. isolatedExtensions leaves extensions out entirely, while personal and shared
     * contacts are always included.
     */
    fun getAllContactsWithFaxNumbers(
        filter: String? = null,
        isolatedExtensions: Boolean,
        selfExclude: Boolean = true,
        accountExt: String? = null
    ): GroupedContacts {
        val extensionContacts = if (isolatedExtensions) mutableListOf<Contact.Extension>() else {
            getExtensionContactsManager()
                .extensionsState
                .value
                .getExtensions()
                .flatMap {
                    // Each extension is split into one copy per fax number. For example, an
                    // extension with two fax numbers and one voice number yields two entries, each
                    // holding a single fax number. Extensions without fax numbers drop out.
                    it.numbers.mapNotNull { number ->
                        if (number !is ExtensionNumber.FaxNumber) return@mapNotNull null
                        // With selfExclude set, every fax entry of the extension equal to
                        // accountExt is skipped.
                        if (selfExclude && it.extension == accountExt) return@mapNotNull null
                        it.copy(numbers = listOf(number))
                    }
                }
        }
        // Shared and personal contacts are not narrowed to fax numbers; only the text filter
        // applies to them.
        val sharedContacts = getSharedContactsManager()
            .sharedContactsState
            .value
            .getSharedContacts()

        val personalContacts = getPersonalContactsManager()
            .personalContactsState
            .value
            .getContacts()

        return GroupedContacts(
            personalContacts.filterPersonalContacts(filter),
            extensionContacts.filterExtensionContacts(filter),
            sharedContacts.filterSharedContacts(filter)
        )
    }

    /**
     * Refetches details from the manager owning the contact's type; personal lookups request
     * labels. A null result, or any other Contact subtype, returns the input unchanged.
     */
    suspend fun updateContactInfo(contact: Contact): Contact {
        return when (contact) {
            is Contact.Shared -> getSharedContactsManager().getSharedContact(contact)
            is Contact.Personal -> getPersonalContactsManager().getById(contact.contactId, contact.lookUpKey, ProjectionOptions(withLabels = true))
            is Contact.Extension -> getExtensionContactsManager().getExtensionContact(contact)
            else -> contact
        } ?: contact
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }
}
