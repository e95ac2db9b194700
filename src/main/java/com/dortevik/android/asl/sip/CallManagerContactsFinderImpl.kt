/*
 * Resolves contacts for a call's remote number and inception number, caching each found contact by
 * number. Lookups run in a scope limited to one thread at a time, so overlapping requests for one
 * number run in turn, and the later one finds the first result in the cache. clear cancels that
 * scope and empties the cache.
 */
package com.dortevik.android.asl.sip

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.contacts.factory.ContactsFinderFactory
import com.dortevik.android.asl.contacts.factory.FinderType
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.sip.models.CallInfoContaiter

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel

class CallManagerContactsFinderImpl : CallManagerContactsFinder {

    /**
     * With parallelism of one, async blocks run one after another, which is why the cache is
     * checked again inside async.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
    private val contactsCache = ConcurrentHashMap<String, Contact>()

    override suspend fun getRemoteContactForCallId(
        callInfoContainer: CallInfoContaiter
    ) = getContactForNumber(
        FinderType.INCOMING_CALL,
        callInfoContainer.callInfo.remoteNumber,
        callInfoContainer.remoteName
    )

    override suspend fun getSelfContactForCallId(
        callInfoContainer: CallInfoContaiter
    ): Contact = callInfoContainer.inceptionNumber?.takeIf { it.isNotEmpty() }?.let {
        getContactForNumber(FinderType.INCEPTION_NUMBER, it, callInfoContainer.remoteName)
    } ?: Contact.Unknown("")

    override fun clear() {
        coroutineScope.cancel()
        contactsCache.clear()
    }

    private suspend fun getContactForNumber(
        finderType: FinderType,
        number: String,
        name: String?
    ) = contactsCache[number] ?: run {
        val contact = coroutineScope.async {
            contactsCache[number]?.let { return@async it }
            val accountManager = ServiceManager.getInstance()
                .getManager("account") as IAccountManager

            // Unknown contacts are not cached, so the lookup is retried once an account is available
            val account = accountManager.currentAccount ?: return@async Contact.Unknown(number)
            val foundContact = ContactsFinderFactory.create(finderType, account).find(number, name)
            // The key is the number alone, so a contact first found through one finder type is
            // returned for the same number under any other type or name.
            contactsCache[number] = foundContact
            return@async foundContact
        }.await()
        return@run contact
    }
}
