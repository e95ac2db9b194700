/*
 * Searches and edits contacts from three sources: the device address book through the
 * ContactsContract provider, the account's company extension list held by ExtensionManager, and
 * shared contacts loaded from a book contacts repository. Text and number searches first trim the
 * input and strip separators. They then build SQL selection strings for the Data table, and the
 * inner ContactParser merges the returned rows per contact before ContactsFilter narrows them.
 * Extension and DID matches come from getExtensionContacts, driven by an ExtensionSearchFilter
 * made with its Builder. The async variants run the blocking call inside a JobRunnable and post
 * the result on the event bus from onJobFinish. The class also creates and renames the native
 * contact that holds the cellular bridge number, and can keep that contact aggregated with an
 * existing bridge contact.
 */
package com.dortevik.android.asl.managers

import android.Manifest
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.Context
import android.content.OperationApplicationException
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException
import android.provider.ContactsContract
import android.provider.ContactsContract.AggregationExceptions
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.telephony.PhoneNumberUtils
import android.text.TextUtils

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.bookcontacts.repository.BookContactsRepositoryFactory
import com.dortevik.android.asl.contacts.domain.shared.toSharedContacts
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.contacts.toContactModel
import com.dortevik.android.asl.dto.CallInitialInfoDto
import com.dortevik.android.asl.events.BridgeNumberRestoredEvent
import com.dortevik.android.asl.events.ContactGetByIdKeyEvent
import com.dortevik.android.asl.events.ContactGetByNumberEvent
import com.dortevik.android.asl.events.ContactGetListEvent
import com.dortevik.android.asl.events.ContactGetMapEvent
import com.dortevik.android.asl.executor.JobRunnable
import com.dortevik.android.asl.executor.WorkerJob
import com.dortevik.android.asl.favorites.data.personal.db.PersonalFavoriteDbModel
import com.dortevik.android.asl.managers.interfaces.ICommonContactsManager.FilterConditions
import com.dortevik.android.asl.managers.interfaces.ICommonContactsManager.SortType
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.IContactsManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.CallLogItemModel
import com.dortevik.android.asl.models.CellularConfig
import com.dortevik.android.asl.models.ConfigurationModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactIdentifier
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.NumberModel
import com.dortevik.android.asl.models.webapi.ExtensionsModel.Extension
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.CollectionUtils
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.utils.FormattedNumber
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.mobile.sip.R

import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

import kotlinx.coroutines.runBlocking

/**
 * Declares no fields of its own. Each call asks the ServiceManager singleton for the managers it
 * needs by string key, so the current account and configuration are read fresh every time rather
 * than cached here.
 */
@Suppress("TooManyFunctions")
class ContactsManager(context: Context) : AbsManager(context), IContactsManager {

    private fun getServiceManager(): ServiceManager {
        return ServiceManager.getInstance()
    }

    private fun getAccountManager(): IAccountManager {
        // The cast throws ClassCastException if whatever is registered under "account" is not an
        // IAccountManager.
        return getServiceManager().getManager("account") as IAccountManager
    }

    private fun getCurrentAccount(): AccountModel? {
        return getAccountManager().currentAccount
    }

    /**
     * Exact mode first rejects any number that ContactUtils.isExtension does not accept. It then
     * returns at most one extension whose number equals the input. Non-exact mode returns every
     * extension whose number contains the input as a substring; for example, "12" matches both
     * "120" and "312". Results keep the order of allExtensionContacts.
     */
    override fun getExtensionByNumber(number: String, exact: Boolean, allExtensionContacts: ArrayList<Extension>): List<Extension> {
        val extensionsList = ArrayList<Extension>()

        if (exact && !ContactUtils.isExtension(number)) {
            return extensionsList
        }

        for (extension: Extension in allExtensionContacts) {
            val extNumber = extension.number

            if (!exact) {
                if (extNumber.contains(number)) {
                    extensionsList.add(extension)
                }
            } else {
                if (extNumber != null && extNumber == number) {
                    extensionsList.add(extension)
                    // The first equal number wins, so a later extension with the same number is
                    // never returned.
                    break
                }
            }
        }

        return extensionsList
    }

    /**
     * Loads the list through getExtensionsForAccount before matching. With useLocalCacheOnly true,
     * this never triggers a remote fetch.
     */
    override fun getExtensionByNumber(number: String, exact: Boolean, useLocalCacheOnly: Boolean): List<Extension> {
        val allExtensionContacts: ArrayList<Extension> = getExtensionsForAccount(useLocalCacheOnly)
        return getExtensionByNumber(number, exact, allExtensionContacts)
    }

    /**
     * Returns an empty list when there is no current account. The local cache is tried first.
     * retrieveCompanyList runs only when that cache is empty and the caller allows it, and it
     * passes selfExclude false so the user's own extension stays in the list.
     */
    override fun getExtensionsForAccount(useLocalCacheOnly: Boolean): ArrayList<Extension> {
        val extensionManager = ServiceManager.getInstance().getManager("extension_manager") as ExtensionManager
        val currentAccount = getAccountManager().currentAccount ?: return ArrayList()
        // just a local cache
        var allExtensionContacts: ArrayList<Extension> = extensionManager.getExtensionsLocal(currentAccount)

        if (allExtensionContacts.isEmpty() && !useLocalCacheOnly) {
            allExtensionContacts = extensionManager.retrieveCompanyList(
                selfExclude = false,
                isShowOnlyUsers = false,
                callerExt = "",
                account = currentAccount
            )
        }
        return allExtensionContacts
    }

    /**
     * Turns matching extensions into ContactModel entries. An empty filter adds every extension
     * that survives the DID presence check. Non-exact mode adds an extension as soon as any given
     * criterion matches as a substring (name, then extension number, then DIDs). Exact mode
     * requires every given criterion to match by equality, and it stops after the first extension
     * that produced entries.
     */
    fun getExtensionContacts(searchFilter: ExtensionSearchFilter, withDuplicates: Boolean): List<ContactModel> {
        val extensionContactsList = ArrayList<ContactModel>()
        val extensionManager = ServiceManager.getInstance().getManager("extension_manager") as ExtensionManager
        val currentAccount = getAccountManager().currentAccount ?: return emptyList()
        // just a local cache
        var allExtensionContacts: ArrayList<Extension> = extensionManager.getExtensionsLocal(selfExclude = true, isShowOnlyUsers = false, callerExt = "", currentAccount)

        // The cache is read with selfExclude = true. The remote list is fetched only when that
        // cache is empty.
        if (allExtensionContacts.isEmpty()) {
            // The positional first argument is selfExclude, set to true to match the cache read
            // above.
            allExtensionContacts = extensionManager.retrieveCompanyList(
                true,
                isShowOnlyUsers = false,
                callerExt = "",
                currentAccount
            )
        }

        val exact = searchFilter.isExact
        val hasDids = searchFilter.hasDids
        mainlabel@ for (extension: Extension in allExtensionContacts) {
            // With withDuplicates, one extension can add several entries; all of them are kept
            // before this check stops the loop.
            if (exact && extensionContactsList.isNotEmpty()) {
                // in exact mode the first match is enough
                break
            }
            val phoneNumbers = extension.phoneNumbers
            // When the KAZOO_USERS feature is off and DIDs are required, extensions without phone
            // numbers are skipped before any filter runs. With the feature on, they are not
            // dropped at this point.
            if (!Feature.KAZOO_USERS.isEnabled) {
                if (hasDids) {
                    if (CollectionUtils.isNullOrEmpty(phoneNumbers)) {
                        continue
                    }
                }
            }
            // An empty filter adds the extension with no particular DID (null), so
            // addExtensionsToList decides whether it expands into several entries.
            if (searchFilter.isFilterEmpty()) {
                addExtensionsToList(extensionContactsList, extension, withDuplicates, null)
                continue
            }

            // keyFound records an exact-mode match on name or extension number. The extension is
            // added only at the end, after the direct-number step has had its chance to end the
            // iteration.
            var keyFound = false
            var extensionMatched = false
            var directNumberMatched = false

            var nameFilter = searchFilter.name
            if (!nameFilter.isNullOrEmpty()) {
                // Example: the filter "ann" matches "Joanna" in non-exact mode. In exact mode it
                // matches only a name equal to "Ann" in any letter case, because compareNames
                // lowercases both sides.
                val containsName = compareNames(nameFilter, extension.name, exact)
                if (containsName) {
                    if (!exact) {
                        addExtensionsToList(extensionContactsList, extension, withDuplicates, null)
                        continue
                    }
                    keyFound = true
                } else if (exact) {
                    continue
                }
            }
            val extensionFilter = searchFilter.extNumber
            if (!extensionFilter.isNullOrEmpty()) {
                val extensionNumber = extension.number
                // In exact mode the comparison is delegated to ContactUtils.compareNumbers;
                // otherwise it is a plain substring test on the extension number.
                extensionMatched = compareNumbers(extensionFilter, extensionNumber, exact)
                if (extensionMatched) {
                    if (!exact) {
                        addExtensionsToList(extensionContactsList, extension, withDuplicates, null)
                        continue
                    }
                    keyFound = true
                } else if (exact) {
                    continue
                }
            }
            var directNumberFilter = searchFilter.directNumber

            // When DIDs are searched with a direct-number filter, this block always ends the
            // iteration. A keyFound set by the name or extension checks is therefore never used
            // for such an extension: only a matching DID adds it.
            if (hasDids) {
                if (!directNumberFilter.isNullOrEmpty()) {

                    for (number in extension.phoneNumbers) {
                        directNumberMatched = compareNumbers(directNumberFilter, number, exact)
                        if (directNumberMatched) {
                            // Each matching DID is passed on, so with duplicates the extension
                            // contributes one entry per matching DID.
                            addExtensionsToList(extensionContactsList, extension, withDuplicates, number)
                            // without duplicates only the first matching DID is added
                            if (!withDuplicates) {
                                continue@mainlabel
                            }
                        }
                    }
                    continue@mainlabel
                }
            }

            // Reached only in exact mode, when every given name and extension filter matched and
            // no direct-number filter applied. In non-exact mode a match has already continued the
            // loop.
            if (keyFound) {
                addExtensionsToList(extensionContactsList, extension, withDuplicates, null)
            }
        }

        return extensionContactsList
    }

    /**
     * Both sides are lowercased, and a null name compares as "". A null filter never matches in
     * either mode. In non-exact mode an empty filter matches every name, because contains("") is
     * true.
     */
    private fun compareNames(nameFilter: String?, name: String?, exact: Boolean): Boolean {
        var realNameFilter = nameFilter?.lowercase()
        var realName = name?.lowercase() ?: ""
        if (exact) {
            if (realName == realNameFilter) {
                return true;
            }
        } else {
            if (realNameFilter != null && realName.contains(realNameFilter)) {
                return true
            }
        }
        return false
    }

    /**
     * A null filter fails the non-exact test. The exact test passes the filter unchanged to
     * ContactUtils.compareNumbers.
     */
    private fun compareNumbers(phoneFilter: String?, phone: String, exact: Boolean): Boolean {
        return if (exact) {
            ContactUtils.compareNumbers(phone, phoneFilter)
        } else {
            phoneFilter != null && phone.contains(phoneFilter)
        }
    }

    /**
     * With addDuplicates, the extension may expand into several ContactModel entries through
     * createExtensionContacts, which receives the matched DID or null. Without it, exactly one
     * entry is added and directNumber is ignored.
     */
    private fun addExtensionsToList(
        extensionsList: ArrayList<ContactModel>,
        extension: Extension,
        addDuplicates: Boolean,
        directNumber: String?
    ) {
        if (addDuplicates) {
            extensionsList.addAll(ContactUtils.createExtensionContacts(extension, directNumber))
        } else {
            extensionsList.add(ContactUtils.createExtensionContact(extension))
        }
    }

    /**
     * Mutable search criteria for getExtensionContacts. A null or empty text field means that
     * criterion is not applied. isExact switches every applied criterion from substring to
     * equality and requires all of them to match. hasDids enables the DID checks.
     */
    class ExtensionSearchFilter {
        var name: String? = null
        var extNumber: String? = null
        var directNumber: String? = null
        var isExact = false
        /**
         * Keeps the JVM getter named hasDids() instead of getHasDids().
         */
        @get:JvmName("hasDids")
        var hasDids = false

        /**
         * True only when none of the three text criteria is set. isExact and hasDids do not count,
         * so a filter with only hasDids set still accepts every extension that has DIDs.
         */
        fun isFilterEmpty(): Boolean {
            return name.isNullOrEmpty() && extNumber.isNullOrEmpty() && directNumber.isNullOrEmpty()
        }

        class Builder {
            /**
             * build returns this same instance, so setter calls made on the Builder after build
             * still change the filter that was returned.
             */
            private val searchFilter = ExtensionSearchFilter()

            fun withName(name: String?): Builder {
                searchFilter.name = name
                return this
            }

            fun withExtNumber(
                extNumber: String?
            ): Builder {
                searchFilter.extNumber = extNumber
                return this
            }

            fun withDirectNumber(directNumber: String?): Builder {
                searchFilter.directNumber = directNumber
                return this
            }

            fun hasDirectNumbers(hasDirectNumbers: Boolean): Builder {
                searchFilter.hasDids = hasDirectNumbers
                return this
            }

            fun exact(exact: Boolean): Builder {
                searchFilter.isExact = exact
                return this
            }

            fun build(): ExtensionSearchFilter {
                return searchFilter
            }
        }
    }

    /**
     * Finds the contact holding bridgeNumber with an exact search that does not exclude bridge
     * numbers. It renames that contact only when it has a non-null name different from newName.
     * Returns true when a rename was issued, and false when no contact was found or the name was
     * null or already equal.
     */
    internal fun updateSNContactName(newName: String, bridgeNumber: String): Boolean {
        val contactModel: ContactModel? = getBridgeNumberContact(bridgeNumber, true)
        if (contactModel != null) {
            val cellularNumberContactName = contactModel.name
            if (cellularNumberContactName == null || cellularNumberContactName == newName) {
                ASLog.d("updateSNContactName: name is null or equals newName: $cellularNumberContactName")
            } else {
                ASLog.d(
                    "updateSNContactName: update contact " + cellularNumberContactName +
                        ", service number " + bridgeNumber + " with name " + newName
                )
                updateSNContact(contactModel.lookupKey, newName)
                return true
            }
        }
        return false
    }

    /**
     * Does nothing without WRITE_CONTACTS. The bridge number comes from the local cellular config
     * of the account preferences manager.
     */
    private fun updateBridgeNumberContact(name: String) {
        if (PermissionsChecker.checkSelfPermission(context, arrayOf(Manifest.permission.WRITE_CONTACTS)) == PackageManager.PERMISSION_GRANTED) {
            val manager = ServiceManager.getInstance().getManager("account_prefs") as AccountPreferencesManager
            val bridgeNumber = manager.cellularConfigLocal.bridgeNumber
            updateSNContactName(name, bridgeNumber)
        }
    }

    /**
     * Inserts one raw contact with no sync account, one structured-name row, and one phone row per
     * number with a custom type and the cellular label. All rows go in a single batch. Returns
     * false at once without WRITE_CONTACTS.
     */
    internal fun createNativeContact(name: String, numbers: ArrayList<String>, isNeedToMerge: Boolean): Boolean {
        if (PermissionsChecker.checkSelfPermission(context, arrayOf(Manifest.permission.WRITE_CONTACTS)) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        val operations = ArrayList<ContentProviderOperation>()
        val label = context.resources.getString(R.string.cellular_label)
        // The raw contact insert is the first operation (index 0). withValueBackReference fills
        // RAW_CONTACT_ID of each data row with the id produced by that operation when the batch is
        // applied, so the raw contact must be added before the data rows.
        val rawContactIndex = operations.size
        // a contact that is not merged is kept out of automatic aggregation
        val aggregationMode = if (isNeedToMerge) RawContacts.AGGREGATION_MODE_DEFAULT else RawContacts.AGGREGATION_MODE_DISABLED
        operations.add(
            ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(RawContacts.AGGREGATION_MODE, aggregationMode)
                .build()
        )
        ASLog.d("createNativeContact: name $name")
        operations.add(
            ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name)
                .build()
        )
        for (number in numbers) {
            operations.add(
                ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, Phone.TYPE_CUSTOM)
                    .withValue(Phone.LABEL, label)
                    .build()
            )
        }
        // Stays "" unless the batch succeeds. results[0] belongs to the raw contact insert, and
        // the last path segment of its URI is the new raw contact id.
        var rawContactId: String? = ""
        val isCreated = try {
            val results = context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
            rawContactId = results[0].uri?.lastPathSegment
            ASLog.d("createNativeContactAsync: contact with name: $name and bridgeNumber: $numbers is created successfully")
            true
        } catch (e: RemoteException) {
            ASLog.e("createNativeContactAsync: can't create a contact with name: $name and bridgeNumber: $numbers into native contacts list: ${e.message}")
            false
        } catch (e: OperationApplicationException) {
            ASLog.e("createNativeContactAsync: can't create a contact with name: $name and bridgeNumber: $numbers into native contacts list: ${e.message}")
            false
        }
        if (isNeedToMerge) {
            // Pairs the new raw contact with the contact of another stored bridge number. The
            // numbers just inserted are removed from the stored list first, and the first
            // remaining entry is used. Example: stored [A, B] with numbers [A] leaves [B], and the
            // contact found for B becomes the merge partner.
            val bridgeNumbers = getBridgeNumbers()
            for (number in numbers) {
                bridgeNumbers.remove(number)
            }
            if (!CollectionUtils.isNullOrEmpty(bridgeNumbers)) {
                ASLog.d("createNativeContactAsync: saved bridge numbers $bridgeNumbers")
                val bridgeNumberContact = getBridgeNumberContact(bridgeNumbers[0], false)
                if (bridgeNumberContact != null) {
                    ASLog.d("createNativeContactAsync: merging contact uri $rawContactId with uri ${bridgeNumberContact.contactId}")
                    // AggregationExceptions works on raw contact ids, so the aggregate contact id
                    // of the found contact is turned into the first raw contact id that belongs to
                    // it.
                    val bridgeRawContactId = getRawContactId(bridgeNumberContact.contactId)
                    val mergeOperations = ArrayList<ContentProviderOperation>()
                    // TYPE_KEEP_TOGETHER asks the provider to aggregate both raw contacts into one
                    // contact. Rows of this table are written with an update operation.
                    mergeOperations.add(
                        ContentProviderOperation.newUpdate(AggregationExceptions.CONTENT_URI)
                            .withValue(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER)
                            .withValue(AggregationExceptions.RAW_CONTACT_ID1, rawContactId)
                            .withValue(AggregationExceptions.RAW_CONTACT_ID2, bridgeRawContactId)
                            .build()
                    )
                    try {
                        context.contentResolver.applyBatch(ContactsContract.AUTHORITY, mergeOperations)
                        ASLog.d("createNativeContactAsync: merge with name: $name and bridgeNumber: $bridgeNumbers is merged successfully")
                        // A successful merge returns true directly. If no partner is found or the
                        // merge batch fails, the result of the insert is returned.
                        return true
                    } catch (e: RemoteException) {
                        ASLog.e("createNativeContactAsync: can't merge a contact with name: $name and bridgeNumber: $bridgeNumbers into native contacts list: ${e.message}")
                    } catch (e: OperationApplicationException) {
                        ASLog.e("createNativeContactAsync: can't merge a contact with name: $name and bridgeNumber: $bridgeNumbers into native contacts list: ${e.message}")
                    }
                }
            }
        }
        return isCreated
    }

    override fun searchContactsInAddressBookAndMessagingDidsAsync(requestId: String, contactsNumbersMap: Map<String, ContactModel>) {
        // The map's entries are collected into a new set before the job is queued. When the job
        // finishes, the result map is posted with requestId in a ContactGetMapEvent.
        val entrySet: HashSet<Map.Entry<String, ContactModel>> = HashSet(contactsNumbersMap.entries)
        val runnable = object : JobRunnable() {

            // Initialized empty, so onJobFinish always has a map to post.
            var resultMap: Map<String, ContactModel?> = HashMap()

            override fun onJobRun() {
                resultMap = searchContactsInAddressBookAndMessagingDids(entrySet)
            }

            override fun onJobFinish() {
                eventBus.post(ContactGetMapEvent(resultMap, requestId))
            }
        }
        performJob(WorkerJob.Builder().runnable(runnable).build())
    }

    override fun searchContactsInAddressBookAndMessagingDids(contactsNumbersMap: Map<String, ContactModel>): Map<String, ContactModel?> {
        val entrySet: HashSet<Map.Entry<String, ContactModel?>> = HashSet(contactsNumbersMap.entries)
        return searchContactsInAddressBookAndMessagingDids(entrySet)
    }

    /**
     * Every key of the input ends up in the result, mapped to null when nothing matched. An entry
     * with a lookup key is re-read from the address book with getContact, and that contact is kept
     * only if one of its numbers equals the key. An entry without a lookup key falls back to an
     * exact number search that covers DIDs but not extensions.
     */
    private fun searchContactsInAddressBookAndMessagingDids(entrySet: Set<Map.Entry<String, ContactModel?>>): Map<String, ContactModel?> {
        val map = HashMap<String, ContactModel?>()
        if (entrySet.isNotEmpty()) {
            entrySet.forEach {
                val contactNumber = it.key
                val sharedContactModel = it.value
                val contactLookUpKey = it.value?.lookupKey
                val model = if (contactLookUpKey.isNullOrEmpty()) {
                    // without a lookup key the contact is searched by its number
                    getContactsByNumber(number = contactNumber, exact = true, includeExtensions = false, includeDirectNumbers = true)
                        .firstOrNull()
                }  else {
                    findRemoteNumberInAdressBookContact(
                        contactNumber,
                        getContact(sharedContactModel?.contactId, sharedContactModel?.lookupKey)
                    )
                }
                // the number is put even if no contact was found for it
                map[contactNumber] = model
            }
        }
        return map
    }

    /**
     * Returns contactFromBook only if one of its numbers, after
     * PhoneNumberFormatter.cutNumberIfNeeded, equals remoteNumber treated the same way. Numbers
     * that cut down to an empty string are skipped, so they cannot match an empty remote number.
     */
    private fun findRemoteNumberInAdressBookContact(remoteNumber: String, contactFromBook: ContactModel?): ContactModel? {
        val contactNumbers = contactFromBook?.numbers
        if (contactNumbers.isNullOrEmpty()) {
            return null
        }
        for (number: NumberModel in contactNumbers) {
            val addressBoookContactNumber = PhoneNumberFormatter.cutNumberIfNeeded(number.number)
            if (addressBoookContactNumber.isEmpty()) {
                continue
            }
            if (addressBoookContactNumber == PhoneNumberFormatter.cutNumberIfNeeded(remoteNumber)) {
                return contactFromBook
            }
        }
        return null
    }

    override fun insertBridgeNumberContactAsync(cellularNumber: String, bridgeNumber: String) {
        // The work is done by BridgeNumberContactJob, which is given this manager along with both
        // numbers.
        performJob(WorkerJob.Builder().runnable(BridgeNumberContactJob(cellularNumber, this, bridgeNumber)).build())
    }

    override fun updateBridgeNumberContactAsync() {
        // The bridge display name is read on the calling thread, while the rename runs in the
        // worker. BridgeNumberRestoredEvent carries no result, so listeners cannot tell whether a
        // contact was actually renamed.
        val name = context.resources.getString(R.string.cellular_bridge_name)
        val runnable = object : JobRunnable() {
            override fun onJobRun() {
                updateBridgeNumberContact(name)
            }

            override fun onJobFinish() {
                eventBus.post(BridgeNumberRestoredEvent())
            }
        }
        performJob(WorkerJob.Builder().runnable(runnable).build())
    }

    /**
     * Anonymous numbers get the placeholder from createAnonymousContactModel. Other numbers are
     * converted to country format with a plus and searched exactly across the address book, shared
     * contacts, extensions and DIDs, and the first hit supplies the name and the contact. With no
     * hit, the formatted number becomes the name and the contact is null.
     */
    override fun getCallInitialInfo(number: String): CallInitialInfoDto {
        if (ContactUtils.isAnonymousNumber(number)) {
            return CallInitialInfoDto(number, createAnonymousContactModel())
        }

        val countryNumberWithPlus: String = PhoneNumberFormatter.getFormattedNumbers(number).countryNumberWithPlus
        val contacts: ArrayList<ContactModel> = getContactsByNumber(
            number = countryNumberWithPlus,
            exact = true,
            includeExtensions = true,
            includeDirectNumbers = true
        )
        val configurationManager: IConfigurationManager =
            (ServiceManager.getInstance().getManager("configuration") as IConfigurationManager)
        // In isolated extension mode, contacts that have a DID are renamed after their
        // address-book match before the first one is chosen.
        if (configurationManager.configuration.isIsolatedExtensionEnabled) {
            applyIsolatedExtensionConstraints(contacts)
        }
        val contactName: String
        val lookupKey: String?
        val contact: ContactModel?
        if (contacts.isNotEmpty()) {
            contact = contacts[0]
            // An empty visibleName falls back to the formatted number. Otherwise contact.name is
            // used, not visibleName.
            contactName = if (ContactUtils.isAnonymousNumber(countryNumberWithPlus)) {
                ""
            } else {
                val visibleName = contact.visibleName
                if (visibleName != "") {
                    contact.name
                } else {
                    countryNumberWithPlus
                }
            }
            lookupKey = contact.lookupKey
        } else {
            contact = null
            contactName = countryNumberWithPlus
            lookupKey = null
        }
        return CallInitialInfoDto(contactName, contact)
    }

    /**
     * Replaces the name of each contact having a direct number
     * with the name of the address book contact found by that number.
     */
    override fun applyIsolatedExtensionConstraints(contactList: List<ContactModel>) {
        // Contacts are changed in place. Only the first DID of each contact is looked up, and a
        // contact without an address-book match keeps its name.
        for (contact in contactList) {
            val directNumber = getDirectNumber(contact)
            if (directNumber == null) {
                ASLog.d("Regus, no direct numbers in contact with id " + contact.contactId)
                continue
            }
            val addressBookContact = getAddressBookContactByDirectNumber(directNumber.number)
            contact.name = addressBookContact?.name ?: contact.name
        }
    }

    /**
     * True only when isolated extension mode is on, the list is non-empty, every entry has type
     * "outgoing", and the first entry's remote number (treated as "" if null) has no address-book
     * match. Example: two outgoing calls to a number saved in the address book give false.
     */
    override fun needApplyIsolatedExtensionConstraintsToCallDetails(callLogs: List<CallLogItemModel>?): Boolean {
        val configurationManager: IConfigurationManager =
            (ServiceManager.getInstance().getManager("configuration") as IConfigurationManager)
        return configurationManager.configuration.isIsolatedExtensionEnabled
            && !callLogs.isNullOrEmpty()
            && callLogs.find { it.type != "outgoing" } == null //all call logs must be outgoing
            && getAddressBookContactByDirectNumber(callLogs[0].remoteNumber ?: "") == null
    }

    /**
     * Returns the first DID-typed number in list order, or null.
     */
    override fun getDirectNumber(contactModel: ContactModel): NumberModel? {
        // type 3 is a direct number
        return contactModel.numbers.firstOrNull { numberModel ->
            numberModel.type == NumberModel.DID
        }
    }

    /**
     * Sorts in place by ContactModel's own compareTo.
     */
    private fun sort(list: ArrayList<ContactModel>) {
        list.sortWith(
            Comparator { o1, o2 ->
                o1.compareTo(o2)
            }
        )
    }

    /**
     * Removes extension numbers from the contact when isolated extension is enabled.
     *
     * @return the same contact
     */
    override fun dropExtensionNumbersIfIsolatedExtension(contact: ContactModel): ContactModel {
        val configurationManager: IConfigurationManager =
            (ServiceManager.getInstance().getManager("configuration") as IConfigurationManager)
        if (configurationManager.configuration.isIsolatedExtensionEnabled) {
            // type 2 is an extension number
            val filter = contact.numbers.filter { numberModel -> numberModel.type != NumberModel.EXTENSION }
            // A new list replaces contact.numbers, so anyone still holding the old list keeps the
            // unfiltered numbers.
            contact.numbers = ArrayList(filter)
        }
        return contact
    }

    /**
     * Trims characters up to and including the space character (code at most ' ') from both ends
     * of the filter. A non-empty trimmed filter for which ContactUtils.matches("[a-zA-Z]", ...)
     * returns false also gets a separator-free copy, which is used for number matching. The
     * measured time is only logged.
     */
    @SuppressWarnings("LongMethod", "NestedBlockDepth")
    override fun getContacts(
        filter: String?,
        conditions: FilterConditions,
        sortType: SortType
    ): ArrayList<ContactModel> {
        val start = System.currentTimeMillis()
        var isFiltered = false
        var realFilter: String? = null
        var filterWithoutSeparators: String? = null

        if (filter != null) {
            val lastIndex = filter.lastIndex
            var st = 0
            var end = lastIndex
            var startedWord = false
            // The loop first moves st past leading separators, and once a word has started it
            // moves end back over trailing ones. Example: "  12 3 " gives st 2 and end 5, so
            // realFilter is "12 3". An all-blank filter ends with st past end, which gives "" and
            // leaves isFiltered false.
            while (st <= end) {
                val checkedChar = filter[if (startedWord) end else st]
                val isSeparator = checkedChar <= ' '
                if (!startedWord) {
                    if (!isSeparator) {
                        startedWord = true
                    } else {
                        st++
                    }
                } else {
                    if (!isSeparator) {
                        break
                    } else {
                        end--
                    }
                }
            }
            realFilter = filter.subSequence(st, end + 1).toString()
            if (realFilter.isNotEmpty()) {
                isFiltered = true
            }
            if (isFiltered && !ContactUtils.matches("[a-zA-Z]", realFilter)) {
                // PhoneNumberUtils.stripSeparators removes characters such as spaces, so "12 3"
                // becomes "123".
                filterWithoutSeparators = PhoneNumberUtils.stripSeparators(realFilter)
            }
        }

        val resultList: ArrayList<ContactModel> = getContacts(isFiltered, realFilter, filterWithoutSeparators, conditions, sortType)

        // ALPHABET_SORT_KEY sorts the merged list again in memory by ContactModel's natural order.
        // This is needed because extension and shared contacts are appended outside the provider's
        // ORDER BY.
        if (SortType.ALPHABET_SORT_KEY == sortType) {
            resultList.sort()
        }
        ASLog.d("getContacts time - ${System.currentTimeMillis() - start}")
        return resultList
    }

    /**
     * Builds an SQL fragment on the Data table for email rows. The filter is inserted as a LIKE
     * '%…%' literal with each single quote doubled; for example, O'Neil becomes LIKE '%O''Neil%'.
     */
    private fun createEmailSelection(filter: String?): String {
        val projection = StringBuilder()
        projection.append("mimetype='vnd.android.cursor.item/email_v2'")
        if (!filter.isNullOrEmpty()) {
            projection.append(" AND ")
                .append(Data.DATA1)
                .append(" LIKE '%")
                .append(filter.replace("'", "''"))
                .append("%'")
        }
        return projection.toString()
    }

    /**
     * Same shape as createEmailSelection, for organization rows matched on DATA1.
     */
    private fun createOrganizationSelection(filter: String?): String {
        val projection = StringBuilder()
        projection.append("mimetype='vnd.android.cursor.item/organization'")
        if (!filter.isNullOrEmpty()) {
            projection.append(" AND ")
                .append(Data.DATA1)
                .append(" LIKE '%")
                .append(filter.replace("'", "''"))
                .append("%'")
        }
        return projection.toString()
    }

    /**
     * Matches name rows by DISPLAY_NAME and always excludes the bridge contacts: names equal to
     * the cellular bridge name, and names starting with the bridge extension name (that second
     * pattern ends in %).
     */
    private fun createDisplayNameSelection(filter: String?): String {
        val projection = StringBuilder()
        projection.append("mimetype='vnd.android.cursor.item/name'")
        if (!filter.isNullOrEmpty()) {
            projection.append(" AND ")
                .append(Data.DISPLAY_NAME)
                .append(" LIKE '%")
                .append(filter.replace("'", "''"))
                .append("%'")
        }
        projection.append(" AND ")
            .append(Data.DISPLAY_NAME)
            .append(" NOT LIKE '")
            .append(context.getString(R.string.cellular_bridge_name))
            .append("' AND ")
            .append(Data.DISPLAY_NAME)
            .append(" NOT LIKE '")
            .append(context.getString(R.string.cellular_bridge_ext_name))
            .append("%'")
        return projection.toString()
    }

    /**
     * Rewrites account_number to newAccountNumber on stored personal favorites that belong to the
     * old account number and extension. The empty PersonalFavoriteDbModel is passed to select the
     * kind of stored model being updated.
     */
    fun updateFavoritesForNewAccountNumber(oldAccountNumber: String?, accountExtension: String?, newAccountNumber: String) {
        val modelStorageManager = ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager
        val data: MutableMap<String, String> = HashMap()
        data["account_number"] = newAccountNumber
        modelStorageManager.updateDataForAccount(
            PersonalFavoriteDbModel.createEmptyModel(),
            oldAccountNumber,
            accountExtension,
            data
        )
    }

    /**
     * Filtered and unfiltered loads get separate tags and groups, and a request code other than -1
     * is appended to both. For example, a filtered load with code 5 uses
     * "contacts_getting_filtered_tag5" and "contacts_getting_filtered_group5" when handed to
     * performJobWithReplacement.
     */
    private fun getContactsAsync(
        filter: String?,
        conditions: FilterConditions,
        sortType: SortType,
        requestCode: Int
    ) {
        // This decision uses the raw filter, so a blank string such as " " counts as filtered here
        // even though getContacts trims it to empty.
        val isFiltered: Boolean = !TextUtils.isEmpty(filter)
        var tag: String
        var groupId: String
        if (isFiltered) {
            tag = CONTACTS_GETTING_FILTERED_JOB_TAG
            groupId = CONTACTS_GETTING_FILTERED_JOB_GROUP_ID
        } else {
            tag = CONTACTS_GETTING_JOB_TAG
            groupId = CONTACTS_GETTING_JOB_GROUP_ID
        }
        // -1 means no request code to add to the tag and group
        if (requestCode != -1) {
            tag = tag + requestCode
            groupId = groupId + requestCode
        }
        val runnable = object : JobRunnable() {
            var contactList: ArrayList<ContactModel>? = null
            override fun onJobRun() {

                contactList = getContacts(
                    filter,
                    conditions,
                    sortType
                )
                // mResult is marked successful only after getContacts has returned.
                mResult.setSuccess(true)
            }

            override fun onJobFinish() {
                eventBus.post(
                    ContactGetListEvent(
                        contactList,
                        isFiltered,
                        mResult,
                        requestCode
                    )
                )
            }
        }
        performJobWithReplacement(WorkerJob.Builder().runnable(runnable).tags(tag).groupId(groupId).build())
    }

    override fun getFilteredContactsAsync(
        filter: String?,
        conditions: FilterConditions,
        sortType: SortType,
        requestCode: Int
    ) {
        getContactsAsync(
            filter,
            conditions,
            sortType,
            requestCode
        )
    }

    /**
     * Concatenates results in a fixed order: extension and DID contacts, then shared contacts,
     * then address-book contacts. Duplicates across these sources are not merged. isFiltered is
     * used only by the address-book parser.
     */
    fun getContacts(
        isFiltered: Boolean,
        filter: String?,
        filterWithoutSeparators: String?,
        conditions: FilterConditions,
        sortType: SortType
    ): ArrayList<ContactModel> {
        val list = ArrayList<ContactModel>()

        if (conditions.withExtensions() || conditions.withDirectNumbers()) {
            var addDuplicationExtensions = conditions.withDuplicates()
            // filter drives name matching, and the separator-free copy drives extension and DID
            // matching. When that copy was not computed (the filter was letters or empty), those
            // number criteria stay unset.
            val extFilterBuilder = ExtensionSearchFilter.Builder().withName(filter).withExtNumber(filterWithoutSeparators)
            if (conditions.withDirectNumbers()) {
                extFilterBuilder.withDirectNumber(filterWithoutSeparators).hasDirectNumbers(true)
            } else {
                // duplicates are only added together with direct numbers
                addDuplicationExtensions = false
            }
            val killmesplash = extFilterBuilder.build()
            val extensionContacts = getExtensionContacts(killmesplash, addDuplicationExtensions)
            if (!CollectionUtils.isNullOrEmpty(extensionContacts)) {
                list.addAll(extensionContacts)
            }
        }

        if (conditions.withSharedContacts()) {
            // Skipped when the current account has no account properties. runBlocking holds the
            // calling thread until the local shared contacts have loaded.
            getAccountProperties(getCurrentAccount())?.let { accountData ->
                val bookContactsRepository = BookContactsRepositoryFactory.create()

                var sharedContacts: List<Contact.Shared> =
                    runBlocking {
                        loadSharedContactsLocally(bookContactsRepository, accountData)
                    }.toSharedContacts()

                // Only a filtered request is narrowed and then sorted by name; unfiltered shared
                // contacts keep the repository's order. The number check is wrapped in lazy, so it
                // runs only when the name did not match.
                if (!filter.isNullOrEmpty() || !filterWithoutSeparators.isNullOrEmpty()) {
                    sharedContacts = sharedContacts
                        .filter { contact ->
                            val matchName = !filter.isNullOrEmpty() && contact.name.contains(filter, ignoreCase = true)
                            val matchNumber = lazy(SharedContactContainsNumber(filterWithoutSeparators, contact))

                            matchName || matchNumber.value
                        }
                        .sortedBy { it.name }
                }

                list += sharedContacts.map { it.toContactModel() }
            }
        }

        // Queries the Data table once with a combined selection and builds contacts from the rows.
        // A SecurityException, raised when contacts access is denied, leaves this part empty
        // instead of failing the whole call, and the cursor is closed in every case.
        if (conditions.withPersonalContacts()) {
            var cursor: Cursor? = null
            val cursorProjection: Array<String> = createProjection(conditions)
            val selection = createSelection(filter, filterWithoutSeparators, conditions)
            ASLog.d("getContacts: selection $selection")
            val sortOrder = createCursorSortOrder(sortType)
            val contentResolver: ContentResolver = context.contentResolver

            var localList: ArrayList<ContactModel> = ArrayList()
            try {
                cursor = contentResolver.query(Data.CONTENT_URI, cursorProjection, selection, null, sortOrder)
                localList = parseCursorIntoList(cursor, conditions, filter, filterWithoutSeparators, isFiltered)
            } catch (e: SecurityException) {
                ASLog.e("getAllNumbersWithContacts: can't get contacts: ${e.message}")
            } finally {
                cursor?.close()
            }

            list += localList
        }

        return list
    }

    /**
     * A null cursor yields an empty list. Otherwise a fresh ContactParser groups the rows by
     * contact.
     */
    private fun parseCursorIntoList(
        cursor: Cursor?,
        conditions: FilterConditions,
        filter: String?,
        filterWithoutSeprators: String?,
        isFiltered: Boolean
    ): ArrayList<ContactModel> {
        return if (cursor == null) ArrayList() else ContactParser(conditions, filter, filterWithoutSeprators, isFiltered).parseCursor(cursor)
    }

    /**
     * Returns null both when the column is not in the cursor's projection (getColumnIndex gives
     * -1) and when its value is NULL.
     */
    private fun getStringColumn(cursor: Cursor, columnName: String): String? {
        val columnIndex: Int = cursor.getColumnIndex(columnName)
        if (columnIndex != COLUMN_NOT_EXIST_VALUE) {
            return cursor.getString(columnIndex)
        }
        return null
    }

    /**
     * Builds a WHERE clause over Data that requires a non-empty display name and then accepts
     * phone rows, email and organization rows when enabled, and name rows. Without a number
     * filter, the text filter applies to the email, organization and name rows. With one, the
     * first group admits every phone row plus text-matched rows of the other kinds. A second OR
     * group admits digit-matched phone rows plus every email, organization and name row. The final
     * narrowing is then done by ContactsFilter in the parser.
     */
    private fun createSelection(filter: String?, filterWithoutSeprators: String?, conditions: FilterConditions): String {
        val selection = StringBuilder()
        selection.append(Data.DISPLAY_NAME + "<>''")
        if (TextUtils.isEmpty(filterWithoutSeprators)) {
            selection.append(" AND ( ")
                .append(createPhoneSelection(conditions.hasPhoneNumber(), null))
        } else {
            selection.append(" AND ((")
                .append(createPhoneSelection(conditions.hasPhoneNumber(), null))
        }
        if (conditions.withEmails()) {
            selection.append(" OR ( ")
                .append(createEmailSelection(filter))
                .append(" ) ")
        }
        if (conditions.withOrganizations()) {
            selection.append(" OR ( ")
                .append(createOrganizationSelection(filter))
                .append(" ) ")
        }
        if (TextUtils.isEmpty(filterWithoutSeprators)) {
            selection.append(" OR ( ")
                .append(createDisplayNameSelection(filter))
                .append(" ) ) ")
        } else {
            selection.append(" OR ( ")
                .append(createDisplayNameSelection(filter))
                .append(" )")
                .append(") OR ( ")
                .append(createPhoneSelection(conditions.hasPhoneNumber(), filterWithoutSeprators))
            if (conditions.withEmails()) {
                selection.append(" OR ( ").append(createEmailSelection(null)).append(" ) ")
            }
            if (conditions.withOrganizations()) {
                selection.append(" OR ( ").append(createOrganizationSelection(null)).append(" ) ")
            }

            // Closes the name group, the second branch and the outer AND group, matching the "(("
            // opened above.
            selection.append(" OR ( ").append(createDisplayNameSelection(null)).append(" )))")
        }
        return selection.toString()
    }

    /**
     * Collects every non-empty bridge number from the stored CellularConfig models, in storage
     * order; duplicates are kept.
     */
    fun getBridgeNumbers(): ArrayList<String> {
        val numbers = ArrayList<String>()
        val modelStorageManager: ModelStorageManager = (ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager)
        for (model in modelStorageManager.getCollection(CellularConfig())) {
            val bridgeNumber = (model as CellularConfig).bridgeNumber
            if (!bridgeNumber.isNullOrEmpty()) {
                numbers.add(bridgeNumber)
            }
        }
        return numbers
    }

    /**
     * Matches phone rows only. With hasPhoneNumber, the contact must also have HAS_PHONE_NUMBER =
     * '1'. Unless includeBridgeNumbers is true, every stored bridge number is excluded through NOT
     * IN, which is why bridge lookups pass true.
     */
    private fun createPhoneSelection(
        hasPhoneNumber: Boolean,
        filterWithoutSeprators: String?,
        includeBridgeNumbers: Boolean = false
    ): String {
        val projection = StringBuilder()
        if (hasPhoneNumber) {
            projection.append("mimetype='vnd.android.cursor.item/phone_v2' " + " AND " + Phone.HAS_PHONE_NUMBER + " = '1' ")
        } else {
            projection.append("mimetype='vnd.android.cursor.item/phone_v2' ")
        }
        if (!filterWithoutSeprators.isNullOrEmpty()) {
            // "%" between all digits and at both ends
            val replacedFilterWithoutSeprators = filterWithoutSeprators.replace("", "%")
            // Example: "123" becomes "%1%2%3%", so a stored "+1 (2) 3" matches, because any
            // characters may sit between the digits.
            projection
                .append(" AND ")
                .append(Data.DATA1)
                .append(" LIKE '")
                .append(replacedFilterWithoutSeprators)
                .append("' ")
        }
        if (!includeBridgeNumbers) {
            val bridgeNumbers = getBridgeNumbers()
            if (bridgeNumbers.isNotEmpty()) {
                // The list is built as 'a','b',' and then cut before the last comma. Example:
                // [111, 222] gives '111','222'.
                var bridgeNumbersSelection = "'"
                for (bridgeNumber in bridgeNumbers) {
                    bridgeNumbersSelection += bridgeNumber
                    bridgeNumbersSelection += "','"
                }
                bridgeNumbersSelection = bridgeNumbersSelection.substring(0, bridgeNumbersSelection.lastIndexOf(","))
                projection.append(" AND " + Data.DATA1 + " NOT IN (" + bridgeNumbersSelection + ") ")
            }
        }
        return projection.toString()
    }

    /**
     * Maps each phone number, and each DID when requested, of all default-condition contacts to
     * its contact, keyed in country format. For phone numbers, the first contact wins unless
     * isolated extension mode is on, in which case later contacts replace it. DIDs always
     * overwrite. Email and extension numbers never become keys.
     */
    override fun getAllNumbersWithContacts(includeDirectNumbers: Boolean): HashMap<String, ContactModel> {
        val numbersWithContacts: HashMap<String, ContactModel> = HashMap()
        val configurationManager: IConfigurationManager = (ServiceManager.getInstance().getManager("configuration") as IConfigurationManager)
        val configuration: ConfigurationModel = configurationManager.configuration
        val conditions: FilterConditions = getDefaultFilterConditions().apply {
            setWithDirectNumbers(includeDirectNumbers)
        }
        val contacts: ArrayList<ContactModel> = getContacts(
            filter = null,
            conditions = conditions,
            sortType = SortType.NONE
        )
        for (contact in contacts) {
            val contactNumbers: ArrayList<NumberModel>? = contact.numbers
            if (!CollectionUtils.isNullOrEmpty(contactNumbers)) {
                for (number in contactNumbers!!) {

                    val formattedNumberInCountryFormat = PhoneNumberFormatter.getNumberInFormat(
                        number.number,
                        AbsPhoneNumberFormatter.NumberFormat.COUNTRY,
                        false
                    )
                    // type 3 is a direct number, type 0 a phone number
                    if ((number.type == NumberModel.DID && includeDirectNumbers)
                        || (number.type == NumberModel.PHONE
                            && (configuration.isIsolatedExtensionEnabled || !numbersWithContacts.containsKey(
                                formattedNumberInCountryFormat
                            )))
                    ) {
                        numbersWithContacts[formattedNumberInCountryFormat] = contact
                    }
                }
            }
        }
        return numbersWithContacts
    }

    /**
     * Only the last three positional flags of FilterConditions are true.
     */
    fun getDefaultFilterConditions(): FilterConditions =
        FilterConditions(false, false, false, false, false, true, true, true)

    /**
     * Includes extensions but not DIDs. Through the defaults, bridge numbers stay excluded and
     * shared contacts are included.
     */
    override fun getContactsByNumber(number: String, exact: Boolean) =
        getContactsByNumber(
            number = number,
            exact = exact,
            includeExtensions = true,
            includeDirectNumbers = false
        )

    override fun getContactsByNumberAsync(
        number: String,
        exact: Boolean,
        includeExtensions: Boolean,
        includeDirectNumbers: Boolean
    ) {
        // The isolated-extension renaming runs on the worker thread after the search. The list is
        // posted together with the original, unformatted number in ContactGetByNumberEvent.
        val runnable = object : JobRunnable() {

            lateinit var contactList: ArrayList<ContactModel>

            override fun onJobRun() {
                contactList = getContactsByNumber(
                    number = number,
                    exact = exact,
                    includeExtensions = includeExtensions,
                    includeDirectNumbers = includeDirectNumbers
                )
                val configurationManager =
                    ServiceManager.getInstance()
                        .getManager("configuration") as IConfigurationManager
                if (configurationManager.configuration.isIsolatedExtensionEnabled) {
                    applyIsolatedExtensionConstraints(contactList)
                }
            }

            override fun onJobFinish() {
                eventBus.post(ContactGetByNumberEvent(contactList, number))
            }
        }
        performJob(WorkerJob.Builder().runnable(runnable).build())
    }

    /**
     * Reads phone rows, plus email rows when withEmails is set, for one lookup key, ordered by
     * DATA1. Each row becomes a labelled NumberModel, and rows with empty values are dropped. A
     * SecurityException gives an empty list.
     */
    private fun getNumbersByLookUp(lookUpKey: String, withEmails: Boolean): ArrayList<NumberModel> {
        val numbers: ArrayList<NumberModel> = ArrayList<NumberModel>()
        val contentResolver: ContentResolver = context.contentResolver
        val projection: MutableList<String> = ArrayList<String>()
        projection.add(Data.MIMETYPE)
        projection.add(Data.DATA1)
        projection.add(Data.DATA2)
        projection.add(Data.DATA3)
        val emailSelection: String
        if (withEmails) {
            projection.add(Data.DATA1)
            projection.add(Data.DATA2)
            projection.add(Data.DATA3)
            emailSelection = " OR " + Data.MIMETYPE + " = ?"
        } else {
            emailSelection = ""
        }
        // Example with emails: lookup = ? AND (mimetype = ? OR mimetype = ?) with args [key, phone
        // type, email type]. The args must stay in the same order as the placeholders.
        val selection: String = Data.LOOKUP_KEY +
            " = ? AND (" + Data.MIMETYPE + " = ?" +
            emailSelection + ")"
        val args: MutableList<String> = ArrayList()
        args.add(lookUpKey)
        args.add(Phone.CONTENT_ITEM_TYPE)
        if (withEmails) {
            args.add(Email.CONTENT_ITEM_TYPE)
        }
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(Data.CONTENT_URI, projection.toTypedArray(), selection, args.toTypedArray(), Data.DATA1)
        } catch (e: SecurityException) {
            ASLog.e("getNumbersByLookUp: can't get contacts: ${e.message}")
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {

                // Labels are requested; Phone.TYPE and Phone.LABEL are the DATA2 and DATA3 columns
                // included in the projection.
                val number: NumberModel = getContactNumberFromCursor(cursor, true)
                if (!number.number.isNullOrEmpty()) {
                    numbers.add(number)
                }
            }
            cursor.close()
        }
        return numbers
    }

    /**
     * Returns the organization of the contact with the given lookUpKey, or an empty string.
     */
    private fun getOrganizationByLookUp(lookUpKey: String): String {
        var organization: String? = null
        val cursorProjection: Array<String>
        cursorProjection = arrayOf(Data.DATA1)
        val projection: Array<String> = arrayOf(
            lookUpKey,
            Organization.CONTENT_ITEM_TYPE
        )
        val contentResolver: ContentResolver = context.contentResolver
        var cursor: Cursor? = null
        try {
            // Only the first organization row is read when a contact has several.
            cursor = contentResolver.query(Data.CONTENT_URI, cursorProjection, Data.LOOKUP_KEY + " = ? AND " + Data.MIMETYPE + " = ?", projection, null)
        } catch (e: SecurityException) {
            ASLog.e("getOrganizationByLookUp: can't get contacts: ${e.message}")
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                organization = getStringColumn(cursor, Data.DATA1)
            }
            cursor.close()
        }
        return organization ?: ""
    }

    /**
     * Missing or NULL name columns become "", so a NamesBundle never holds null.
     */
    private fun extractNamesBundleFromCursor(cursor: Cursor): NamesBundle {
        val givenName = getStringColumn(cursor, StructuredName.GIVEN_NAME)
        val familyName = getStringColumn(cursor, StructuredName.FAMILY_NAME)
        return NamesBundle(
            givenName = if (givenName.isNullOrEmpty()) "" else givenName,
            familyName = if (familyName.isNullOrEmpty()) "" else familyName
        )
    }

    private class NamesBundle(
        val givenName: String,
        val familyName: String
    )

    /**
     * Returns the given and family names of the contact with the given lookUpKey, or null.
     */
    private fun getGivenAndFamilyNameByLookUp(lookUpKey: String?): NamesBundle? {
        val cursorProjection: Array<String> = arrayOf(
            StructuredName.GIVEN_NAME,
            StructuredName.FAMILY_NAME
        )
        val lookupCheck: Array<String?> = arrayOf(lookUpKey)
        val contentResolver: ContentResolver = context.contentResolver
        var cursor: Cursor? = null
        try {
            // The structured-name mime type is embedded as a literal, while the lookup key is
            // bound as an argument. Only the first name row is used.
            cursor = contentResolver.query(
                Data.CONTENT_URI,
                cursorProjection,
                Data.LOOKUP_KEY + " = ? AND " + Data.MIMETYPE + " = \'" + StructuredName.CONTENT_ITEM_TYPE + "\'",
                lookupCheck,
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                return extractNamesBundleFromCursor(cursor)
            }
        } catch (e: SecurityException) {
            ASLog.e("Unable to extract given and family name for $lookUpKey")
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Rows that are neither phone nor email come back as an untouched NumberModel, without a type
     * or value being set. For email, DATA1 holds the address.
     */
    private fun getContactNumberFromCursor(cursor: Cursor, withLabel: Boolean): NumberModel {
        val mimetype = getStringColumn(cursor, Data.MIMETYPE)
        val number = NumberModel()
        if (mimetype == Phone.CONTENT_ITEM_TYPE) {
            number.type = NumberModel.PHONE
        } else if (mimetype == Email.CONTENT_ITEM_TYPE) {
            number.type = NumberModel.EMAIL
        } else {
            return number
        }
        val numberValue = getStringColumn(cursor, Data.DATA1)
        number.number = numberValue ?: ""
        if (withLabel) {
            val label = getLabel(cursor, number)
            number.label = label
        }
        return number
    }

    private fun getLabel(cursor: Cursor, number: NumberModel): String? {
        // In ContactsContract, 0 is the custom type, so its free-text LABEL column is used. Other
        // type values go through the platform's getTypeLabel for email or phone. The column index
        // is read without checking for -1.
        val labelInt: Int = cursor.getInt(cursor.getColumnIndex(Phone.TYPE))
        val label: String?
        if (labelInt == 0) {
            label = getStringColumn(cursor, Phone.LABEL)
        } else if (number.type == NumberModel.EMAIL) {
            label = Email.getTypeLabel(context.resources, labelInt, "") as String
        } else if (number.type == NumberModel.PHONE) {
            label = Phone.getTypeLabel(context.resources, labelInt, "") as String
        } else {
            label = ""
        }
        return label
    }

    /**
     * Overwrites the structured-name rows of the contact with this lookup key. DISPLAY_NAME gets
     * newName and every name part, including the phonetic ones, is set to "", which leaves newName
     * as the only name data. Returns false when the batch throws.
     */
    private fun updateSNContact(lookupKey: String, newName: String): Boolean {
        var success = false
        val operationList = ArrayList<ContentProviderOperation>()
        val where = Data.LOOKUP_KEY + " = ? AND " + Data.MIMETYPE + " = ?"
        val args = arrayOf(lookupKey, StructuredName.CONTENT_ITEM_TYPE)
        operationList.add(
            ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(where, args)
                .withValue(StructuredName.DISPLAY_NAME, newName)
                .withValue(StructuredName.PREFIX, "")
                .withValue(StructuredName.GIVEN_NAME, "")
                .withValue(StructuredName.MIDDLE_NAME, "")
                .withValue(StructuredName.FAMILY_NAME, "")
                .withValue(StructuredName.SUFFIX, "")
                .withValue(StructuredName.PHONETIC_FAMILY_NAME, "")
                .withValue(StructuredName.PHONETIC_GIVEN_NAME, "")
                .withValue(StructuredName.PHONETIC_MIDDLE_NAME, "")
                .build()
        )

        try {
            context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList)
            success = true
        } catch (e: RemoteException) {
            ASLog.d("updateSNContact: can't update service number name ${e.message}")
        } catch (e: OperationApplicationException) {
            ASLog.d("updateSNContact: can't update service number name ${e.message}")
        }
        return success
    }

    /**
     * Returns the first contact holding bridgeNumber, or null. Bridge numbers are explicitly
     * included, because the default phone selection excludes them.
     */
    private fun getBridgeNumberContact(bridgeNumber: String, exact: Boolean): ContactModel? {
        val contacts = getContactsByNumber(
            number = bridgeNumber,
            exact = exact,
            includeExtensions = false,
            includeDirectNumbers = false,
            includeBridgeNumbers = true
        )
        return if (contacts.isEmpty()) null else contacts[0]
    }

    /**
     * Returns the first raw contact id that belongs to the aggregate contact id. Returns null when
     * there is none or when the query is denied.
     */
    private fun getRawContactId(contactId: Long?): Long? {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                RawContacts.CONTENT_URI,
                arrayOf(RawContacts._ID),
                RawContacts.CONTACT_ID + " = ?",
                arrayOf(contactId.toString()),
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0)
            }
        } catch (e: SecurityException) {
            ASLog.e("getRawContactId: can't get raw contacts: ${e.message}")
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * True as soon as any number is not an email, so a contact with only emails, or with no
     * numbers at all, gives false.
     */
    private fun isContactHasAtLeastOneNumber(contact: ContactModel): Boolean {
        for (number in contact.numbers) {
            // type 1 is an e-mail
            if (number.type != NumberModel.EMAIL) {
                return true
            }
        }
        return false
    }

    /**
     * An empty map when there is no current account; otherwise keyed by the account login and
     * extension.
     */
    private fun getFilter(): Map<String, String> {
        val filter: MutableMap<String, String> = HashMap()
        val currentAccount = getCurrentAccount()
        if (currentAccount != null) {
            filter["account_number"] = currentAccount.login
            filter["account_extension"] = currentAccount.extension
        }
        return filter
    }

    /**
     * Sets only the id, lookup key and display name. Numbers, names and organization are filled in
     * row by row by the parser.
     */
    private fun createContactFromCommonDataColumns(cursor: Cursor, contactId: Long, lookUpKey: String): ContactModel {
        val contact = ContactModel()
        contact.contactId = contactId
        contact.lookupKey = lookUpKey
        contact.name = getStringColumn(cursor, Data.DISPLAY_NAME) ?: ""
        return contact
    }

    /**
     * Strips separators, formats the number into its variants, and queries phone rows whose digits
     * contain the short national number in order. Each row becomes a full ContactModel. In exact
     * mode, a row is kept only if its stripped number equals one of the formatted variants.
     * Otherwise every row is kept, so a contact with several matching phone rows appears once per
     * row.
     */
    @Suppress("ReturnCount", "LongMethod", "ComplexMethod")
    fun getContactsByNumber(
        number: String,
        exact: Boolean,
        includeExtensions: Boolean,
        includeDirectNumbers: Boolean,
        includeBridgeNumbers: Boolean = false,
        includeSharedContacts: Boolean = true
    ): ArrayList<ContactModel> {
        val list = ArrayList<ContactModel>()
        val numberToSearch: String = PhoneNumberUtils.stripSeparators(number)
        // An input made only of separators gives an empty list before any query runs.
        if (numberToSearch.isNullOrEmpty()) {
            return list
        }
        val contactNumbers: FormattedNumber = PhoneNumberFormatter.getFormattedNumbers(numberToSearch)

        var cursor: Cursor? = null
        val cursorProjection: Array<String> =
            arrayOf(
                Data.DISPLAY_NAME,
                Data.CONTACT_ID,
                Data.MIMETYPE,
                Data.LOOKUP_KEY,
                Data.CUSTOM_RINGTONE,
                Data.DATA1
            )
        val selection: String = createPhoneSelection(true, contactNumbers.shortNationalNumber, includeBridgeNumbers)
        ASLog.d("getContactsByNumber: selection = $selection")
        val contentResolver: ContentResolver = context.contentResolver
        try {
            // Rows come back sorted by display name, ignoring case, which sets the order of the
            // address-book results.
            cursor = contentResolver.query(Data.CONTENT_URI, cursorProjection, selection, null, "${Data.DISPLAY_NAME} COLLATE NOCASE ASC")
        } catch (e: SecurityException) {
            ASLog.e("getContactsByNumber: can't get contacts: ${e.message}")
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val phoneNumber = getStringColumn(cursor, Data.DATA1)
                if (phoneNumber.isNullOrEmpty()) {
                    continue
                }
                val contact = ContactModel()
                contact.name = getStringColumn(cursor, Data.DISPLAY_NAME) ?: ""
                val lookUpKey: String = getStringColumn(cursor, Data.LOOKUP_KEY) ?: ""
                contact.lookupKey = lookUpKey
                val ringtone = getStringColumn(cursor, Data.CUSTOM_RINGTONE)
                contact.ringtone = ringtone
                val contactId: Long = cursor.getLong(cursor.getColumnIndex(Data.CONTACT_ID))
                contact.contactId = contactId
                // Each kept row costs three more provider queries for its lookup key: numbers,
                // organization and names.
                val numbers = getNumbersByLookUp(lookUpKey, true)
                contact.numbers = numbers
                var organization = getOrganizationByLookUp(lookUpKey)
                contact.organization = organization

                val names = getGivenAndFamilyNameByLookUp(lookUpKey)
                names?.let {
                    contact.givenName = it.givenName
                    contact.familyName = it.familyName
                }

                val contactRealNumber: String = PhoneNumberUtils.stripSeparators(phoneNumber)
                if (exact) {
                    // FormattedNumber is iterated over its variants. Empty variants are skipped,
                    // so an empty value cannot count as a match.
                    for (number in contactNumbers) {
                        if (number.isNullOrEmpty()) {
                            continue
                        }
                        if (number == contactRealNumber) {
                            list.add(contact)
                            break
                        }
                    }
                } else {
                    list.add(contact)
                }
            }
            cursor.close()
        }

        // findSharedContact receives the original, unstripped number. At most one shared contact
        // is added, after the address-book results.
        if (includeSharedContacts) {
            runBlocking { findSharedContact(number) }
                ?.toContactModel()
                ?.let {
                    list.add(it)
                }
        }

        if (includeExtensions || includeDirectNumbers) {
            list.addAll(searchByExtensions(number, includeExtensions, includeDirectNumbers, exact))
        }

        return list
    }

    /**
     * Chooses one kind of search. It runs an extension-number search when extensions are wanted
     * and ContactUtils.isExtension accepts the number; otherwise it runs a DID search on the
     * stripped number when DIDs are wanted. A number accepted as an extension is never also
     * searched as a DID. Both searches call getExtensionContacts without duplicates.
     */
    fun searchByExtensions(
        number: String,
        includeExtensions: Boolean,
        includeDirectNumbers: Boolean,
        exact: Boolean
    ): ArrayList<ContactModel> {
        val exFilterBuilder = ExtensionSearchFilter.Builder().exact(exact)
        if (includeExtensions && ContactUtils.isExtension(number)) {
            val extensionContacts = ArrayList<ContactModel>()
            exFilterBuilder.withExtNumber(number)
            val extFilter = exFilterBuilder.build()
            // An empty number leaves the filter empty, and an empty filter would return every
            // extension, so the search is skipped.
            if (!extFilter.isFilterEmpty()) {
                extensionContacts.addAll(getExtensionContacts(extFilter, false))
            }
            return extensionContacts
        } else if (includeDirectNumbers) {
            val extensionContacts = ArrayList<ContactModel>()
            exFilterBuilder.withDirectNumber(PhoneNumberUtils.stripSeparators(number)).hasDirectNumbers(true)
            val extFilter = exFilterBuilder.build()
            if (!extFilter.isFilterEmpty()) {
                extensionContacts.addAll(getExtensionContacts(extFilter, false))
            }
            return extensionContacts
        }
        return ArrayList()
    }

    /**
     * A fixed placeholder with one NumberModel whose value is "Restricted", and no id or lookup
     * key.
     */
    override fun createAnonymousContactModel(): ContactModel {
        val contact = ContactModel()
        contact.name = "Anonymous"

        val contactNumbers = ArrayList<NumberModel>()
        val number = NumberModel()
        number.number = "Restricted"
        contactNumbers.add(number)
        contact.numbers = contactNumbers
        return contact
    }

    override fun getContactAsync(requestId: String, id: Long, key: String) {
        val runnable = object : JobRunnable() {

            // Stays null when getContact finds nothing, and the event then carries null.
            var contact: ContactModel? = null

            override fun onJobRun() {
                contact = getContact(id, key)
            }

            override fun onJobFinish() {
                eventBus.post(ContactGetByIdKeyEvent(contact, requestId))
            }
        }
        performJob(WorkerJob.Builder().runnable(runnable).build())
    }

    /**
     * Uses the PhoneLookup filter URI with the national form of the number, so the provider's own
     * number matching decides the hit. Only the first match is returned, filled with numbers,
     * organization and names through extra queries. Returns null when the national form is empty
     * or nothing matches.
     */
    override fun getAddressBookContactByDirectNumber(directNumber: String): ContactModel? {
        val formattedNumbers = PhoneNumberFormatter.getFormattedNumbers(directNumber)
        val nationalNumber: String? = formattedNumbers.nationalNumber
        if (!nationalNumber.isNullOrEmpty()) {
            val lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(nationalNumber)
            )
            val contentResolver: ContentResolver = context.contentResolver
            var cursor: Cursor? = null
            try {
                cursor = contentResolver.query(
                    lookupUri,
                    arrayOf(
                        ContactsContract.PhoneLookup._ID,
                        Data.DISPLAY_NAME,
                        Data.LOOKUP_KEY
                    ),
                    null,
                    null,
                    null
                )
            } catch (e: SecurityException) {
                ASLog.e("getContact: can't get contacts: ${e.message}")
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    var contact = ContactModel()
                    val contactId: Long = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID))
                    contact.contactId = contactId
                    val name: String? = getStringColumn(cursor, Data.DISPLAY_NAME)
                    contact.name = name ?: ""
                    val lookUpKey: String = getStringColumn(cursor, Data.LOOKUP_KEY) ?: ""
                    contact.lookupKey = lookUpKey
                    val numbers = getNumbersByLookUp(lookUpKey, true)
                    contact.numbers = numbers
                    var organization = getOrganizationByLookUp(lookUpKey)
                    contact.organization = organization
                    val names = getGivenAndFamilyNameByLookUp(lookUpKey)
                    names?.let {
                        contact.givenName = it.givenName
                        contact.familyName = it.familyName
                    }
                    cursor.close()
                    return contact
                }
                cursor.close()
            }
        }
        return null
    }

    /**
     * Resolves the contact through a lookup URI built from id and key, with a null id passed as 0.
     * Returns null when nothing is found or the query throws SecurityException. Numbers and
     * organization use the lookup key read back from the row.
     */
    override fun getContact(id: Long?, lookUpKey: String?): ContactModel? {
        val contentResolver = context.contentResolver
        val lookupUri = ContactsContract.Contacts.getLookupUri(id ?: 0, lookUpKey)
        var cursor: Cursor? = null

        try {
            cursor = contentResolver.query(
                lookupUri,
                arrayOf(ContactsContract.Contacts._ID, Data.DISPLAY_NAME, Data.LOOKUP_KEY),
                null,
                null,
                null
            )
        } catch (e: SecurityException) {
            ASLog.e("getContact: can't get contacts: ${e.message}")
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val contact = ContactModel()
                val contactId: Long = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                contact.contactId = contactId
                val name: String? = getStringColumn(cursor, Data.DISPLAY_NAME)
                contact.name = name ?: ""
                val contactLookUpKey: String = getStringColumn(cursor, Data.LOOKUP_KEY) ?: ""
                contact.lookupKey = contactLookUpKey
                val numbers = getNumbersByLookUp(contactLookUpKey, true)
                contact.numbers = numbers
                var organization = getOrganizationByLookUp(contactLookUpKey)
                contact.organization = organization
                // names are looked up by the requested key
                val names = getGivenAndFamilyNameByLookUp(lookUpKey)
                names?.let {
                    contact.givenName = it.givenName
                    contact.familyName = it.familyName
                }
                cursor.close()
                return contact
            }
            cursor.close()
        }
        return null
    }

    /**
     * Holds the filter settings of one getContacts call. Data rows arrive one per mime-type item,
     * and parseCursor groups them by contact id and lookup key in a LinkedHashMap, so the
     * provider's sort order survives. The map is then passed to ContactsFilter.process.
     */
    private inner class ContactParser(
        var filterConditions: FilterConditions,
        var filter: String?,
        var filterWithoutSeprators: String?,
        var isFiltered: Boolean
    ) {
        fun parseCursor(cursor: Cursor): ArrayList<ContactModel> {
            val contactsMap = LinkedHashMap<ContactIdentifier, ContactModel>()
            while (cursor.moveToNext()) {
                // The lookup and contact_id columns are named by literal strings. Both must be in
                // the projection, and createProjection adds them through Data.LOOKUP_KEY and
                // Data.CONTACT_ID.
                val columnIndex: Int = cursor.getColumnIndex("lookup")
                if (cursor.isNull(columnIndex)) { // skip rows without a lookup key
                    continue
                }
                val contactId = cursor.getLong(cursor.getColumnIndex("contact_id"))
                val lookUpKey = cursor.getString(columnIndex)
                val contactIdentifier = ContactIdentifier(contactId, lookUpKey)
                parseAndAssembleContactData(contactIdentifier, cursor, contactsMap)
            }
            return ContactsFilter.process(contactsMap, filterConditions, filter, filterWithoutSeprators, isFiltered)
        }

        private fun parseAndAssembleContactData(
            contactIdentifier: ContactIdentifier,
            dataRowCursor: Cursor,
            contactsMap: MutableMap<ContactIdentifier, ContactModel>
        ) {
            // The first row of a contact creates the model from that row's display name. Every
            // row, including the first, is then merged in.
            var existingContact = contactsMap[contactIdentifier]
            if (existingContact == null) {
                val contactId: Long = contactIdentifier.contactId
                val lookUpKey: String = contactIdentifier.lookUpKey
                existingContact = createContactFromCommonDataColumns(dataRowCursor, contactId, lookUpKey)
                contactsMap[contactIdentifier] = existingContact
            }
            fillExistingContactWithCursor(dataRowCursor, existingContact, filterConditions)
        }

        /**
         * Organization rows set the organization, and name rows set the given and family names, so
         * a later row of the same kind replaces an earlier one. Phone and email rows append a
         * NumberModel unless ContactUtils.containsNumber finds the value already present. A
         * non-empty custom ringtone from any row is kept.
         */
        private fun fillExistingContactWithCursor(cursor: Cursor, existingContact: ContactModel, conditions: FilterConditions) {
            val mimeType = getStringColumn(cursor, Data.MIMETYPE)
            val isOrganizationIsSelected = mimeType == Organization.CONTENT_ITEM_TYPE
            if (isOrganizationIsSelected) {
                existingContact.organization = getStringColumn(cursor, Data.DATA1)
            } else {
                val isNameSelected = mimeType == StructuredName.CONTENT_ITEM_TYPE
                if (isNameSelected) {
                    val namesBundle = extractNamesBundleFromCursor(cursor)
                    existingContact.givenName = namesBundle.givenName
                    existingContact.familyName = namesBundle.familyName
                } else {
                    val number: NumberModel = getContactNumberFromCursor(cursor, conditions.withLabels())
                    val phoneOrEmail: String? = number.number
                    if (!phoneOrEmail.isNullOrEmpty()) {
                        val numberModels: ArrayList<NumberModel> = existingContact.numbers
                        if (!ContactUtils.containsNumber(numberModels, phoneOrEmail)) {
                            numberModels.add(number)
                        }
                    }
                }
            }
            val ringtone = getStringColumn(cursor, Data.CUSTOM_RINGTONE)
            if (!ringtone.isNullOrEmpty()) {
                existingContact.ringtone = ringtone
            }
        }
    }

    /**
     * Job tags and groups for getContactsAsync, plus the value that Cursor.getColumnIndex returns
     * for a column missing from the projection.
     */
    companion object {
        private const val CONTACTS_GETTING_JOB_TAG = "contacts_getting_tag"
        private const val CONTACTS_GETTING_JOB_GROUP_ID = "contacts_getting_group"
        private const val CONTACTS_GETTING_FILTERED_JOB_TAG = "contacts_getting_filtered_tag"
        private const val CONTACTS_GETTING_FILTERED_JOB_GROUP_ID = "contacts_getting_filtered_group"

        private const val COLUMN_NOT_EXIST_VALUE = -1

        private const val UPDATE_FAVORITES_JOB_GROUP_ID = "update_favorites_group"

        /**
         * Every flag combination yields at least the base columns the parser reads: display name,
         * contact id, lookup key, ringtone, mime type, and DATA1 to DATA3. DATA2 and DATA3 carry
         * the type and custom label used for labels.
         */
        private fun createProjection(conditions: FilterConditions): Array<String> {
            val projection = ArrayList<String>()
            projection.add(Data.DISPLAY_NAME)
            projection.add(Data.CONTACT_ID)
            projection.add(Data.LOOKUP_KEY)
            projection.add(Data.CUSTOM_RINGTONE)
            projection.add(Data.MIMETYPE)
            projection.add(Data.DATA1)
            projection.add(Data.DATA2)
            projection.add(Data.DATA3)

            if (conditions.withLabels()) {
                projection.add(Data.DATA2)
                projection.add(Data.DATA3)
            }

            if (conditions.withEmails()) {
                projection.add(Data.DATA1)
                if (conditions.withLabels()) {
                    projection.add(Data.DATA2)
                    projection.add(Data.DATA3)
                }
            }

            if (conditions.withOrganizations()) {
                projection.add(Data.DATA1)
            }

            return projection.toTypedArray()
        }

        /**
         * Both alphabetical modes sort by display name and then by DATA1, ignoring case. Other
         * sort types return null and leave the order to the provider.
         */
        private fun createCursorSortOrder(sortType: SortType): String? {
            if (SortType.ALPHABET == sortType || SortType.ALPHABET_SORT_KEY == sortType) {
                return Data.DISPLAY_NAME + ' ' + "COLLATE NOCASE ASC" + ", " + Data.DATA1 + ' ' + "COLLATE NOCASE ASC"
            }
            return null
        }
    }
}
