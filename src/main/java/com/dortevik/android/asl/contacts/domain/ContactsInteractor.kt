/*
 * Gathers contacts, favorites and presence for callers, looking up each manager in ServiceManager
 * on every property read instead of holding references. The isolated-extensions configuration flag
 * decides whether the general manager's personalContactsFlow or allContactsFlow is used.
 * getContacts takes a snapshot of that flow and then either trims or filters each group.
 * getAllContactsWithFaxesNumbers delegates filtering to the manager and expands each returned
 * contact via toFlatNumbers.
 */
package com.dortevik.android.asl.contacts.domain

import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.contacts.domain.extension.dumbFilter as extensionDumbFilter
import com.dortevik.android.asl.contacts.domain.extension.leaveOnlyExtensionNumber
import com.dortevik.android.asl.contacts.domain.personal.dumbFilter
import com.dortevik.android.asl.contacts.domain.personal.leaveOnlyName
import com.dortevik.android.asl.contacts.domain.shared.filter
import com.dortevik.android.asl.favorites.domain.FavoritesManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.UserPresenceManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.UsersPresenceDomainModel
import kotlinx.coroutines.flow.StateFlow

class ContactsInteractor {

    /**
     * The custom getter runs on each access, so the manager is resolved anew every time.
     */
    private val generalContactsManager: GeneralContactsManager
        get() = ServiceManager.getInstance()
            .getManagerV2("general_contacts_manager") as GeneralContactsManager

    private val accountManager: AccountManager
        get() =
            (ServiceManager.getInstance().getManager("account") as AccountManager)

    private val userPresenceManager: UserPresenceManager
        get() = ServiceManager.getInstance()
            .getManagerV2("mattermost_user_manager") as UserPresenceManager

    private val favoritesManager: FavoritesManager
        get() = ServiceManager.getInstance()
            .getManagerV2("favorites_manager") as FavoritesManager

    /**
     * Re-evaluated on every read. A configuration change affects the next access, but a collector
     * already holding a flow keeps the one chosen then.
     */
    val allContactsFlow: StateFlow<GroupedContacts>
        get() = if (isIsolatedExtensions) {
            generalContactsManager.personalContactsFlow
        } else {
            generalContactsManager.allContactsFlow
        }

    fun getFavoriteContacts(): List<Contact> {
        // Reads the current value only; later favorite changes are not observed by this call.
        val contacts = favoritesManager.allFavoritesFlow.value
        // Each favorite expands into the list from its toFlatNumbers, so one favorite can yield
        // several entries.
        return contacts.flatMap { it.toFlatNumbers() }
    }

    fun getAllContactsWithFaxesNumbers(
        filter: String? = null,
        selfExclude: Boolean = true,
    ): GroupedContacts {
        // With no current account, null is passed as accountExt.
        val account = accountManager.currentAccount
        val response = generalContactsManager.getAllContactsWithFaxNumbers(
            filter = filter,
            isolatedExtensions = isIsolatedExtensions,
            selfExclude = selfExclude,
            accountExt = account?.extension
        )
        // Each group is expanded the same way as favorites, so group sizes can grow.
        return GroupedContacts(
            personal = response.personal.flatMap { it.toFlatNumbers() },
            extensions = response.extensions.flatMap { it.toFlatNumbers() },
            shared = response.shared.flatMap { it.toFlatNumbers() },
        )
    }

    private val isIsolatedExtensions: Boolean
        get() {
            // Read on each access, so the flag always reflects the configuration at call time.
            val configurationManager =
                ServiceManager.getInstance()
                    .getManager("configuration") as IConfigurationManager
            return configurationManager.configuration.isIsolatedExtensionEnabled
        }

    fun getUserPresence(): UsersPresenceDomainModel = userPresenceManager.getStatuses()

    fun getContacts(filter: String?): GroupedContacts {
        // Snapshot from whichever flow the isolation flag selects at this moment.
        val contacts = allContactsFlow.value
        return if (filter.isNullOrEmpty()) {
            // Null or empty filter: personal and extension groups pass through their trimming
            // helpers while shared is returned unchanged. The inner return exits the function
            // directly.
            return GroupedContacts(
                personal =
                contacts.personal.leaveOnlyName(),
                extensions =
                contacts.extensions.leaveOnlyExtensionNumber(),
                shared = contacts.shared
            )
        } else {
            // Each group is filtered by its own package's helper, so matching rules can differ per
            // group. Personal is the first positional argument.
            GroupedContacts(
                contacts.personal.dumbFilter(filter),
                extensions =
                contacts.extensions.extensionDumbFilter(filter),
                shared = contacts.shared.filter(filter)
            )
        }
    }
}
