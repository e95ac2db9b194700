package com.dortevik.android.asl.sip

import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.sip.models.CallInfoContaiter

/**
 * Resolves the contacts shown for a call while call sessions exist.
 */
interface CallManagerContactsFinder {

    /**
     * The other party of the call, found by its remote number and name.
     */
    suspend fun getRemoteContactForCallId(callInfoContainer: CallInfoContaiter): Contact

    /**
     * The own extension the call came in through (its inception number), or Contact.Unknown("")
     * when the call has none.
     */
    suspend fun getSelfContactForCallId(callInfoContainer: CallInfoContaiter): Contact

    /**
     * Drops cached contacts and cancels lookups; the finder is not usable afterwards.
     */
    fun clear()
}
