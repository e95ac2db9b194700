package com.dortevik.android.asl.bookcontacts.interactors.company

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.Contact

/**
 * The company directory as extension contacts, from the company phone book or the extensions list.
 */
interface CompanyContactsInteractor {

    /**
     * callerExt, when given, is left out of the list (the extension the user is in a call with).
     * A failure carries the stored contacts as cached data.
     */
    suspend fun getCompanyContacts(
        showOnlyUsers: Boolean,
        callerExt: String?,
        forceRequest: Boolean
    ): Result<List<Contact.Extension>>
}
