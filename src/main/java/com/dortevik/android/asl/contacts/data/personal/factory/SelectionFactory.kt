/*
 * Builds the SQL WHERE clause for the contacts Data query as a chain of OR-joined clauses, one per
 * row type to include. Each clause filters on MIMETYPE and, when a search string is given, adds a
 * LIKE test on that type's value column. The phone clause is always present; the name, email and
 * organization clauses follow the SearchOptions flags.
 */
package com.dortevik.android.asl.contacts.data.personal.factory

import android.provider.ContactsContract

import com.dortevik.android.asl.contacts.domain.personal.SearchOptions
import com.dortevik.android.asl.utils.ASLog

class SelectionFactory {
    companion object {

        fun create(searchString: String?, searchOptions: SearchOptions): String {
            // SQL binds AND tighter than OR, so the HAS_PHONE_NUMBER test stays with the phone
            // clause only. For example, with names and organization enabled and no search string,
            // the result reads: phone mimetype AND has number, OR name mimetype, OR organization
            // mimetype.
            var selection = createPhoneSelection(searchString)
            if (searchOptions.searchInNames) selection += " OR ${createDisplayNameSelection(searchString)}"
            if (searchOptions.searchInEmails) selection += " OR ${createEmailSelection(searchString)}"
            if (searchOptions.searchInOrganization) selection += " OR ${createOrganizationSelection(searchString)}"
            ASLog.d("SelectionFactory, selection - $selection")
            return selection
        }

        // Single quotes in the search string are doubled so they stay inside the SQL literal
        private fun createPhoneSelection(searchString: String?) =
            "${ContactsContract.Data.MIMETYPE}='${ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}' AND ${ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER} = '1'${searchString?.let {
                " AND ${ContactsContract.CommonDataKinds.Phone.NUMBER} LIKE '${it.replace("","%").replace("'", "''")}' "
            }.orEmpty()}"

        private fun createEmailSelection(searchString: String?) =
            "${ContactsContract.Data.MIMETYPE}='${ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}'${searchString?.let {
                " AND ${ContactsContract.CommonDataKinds.Email.ADDRESS} LIKE '%${it.replace("'", "''")}%'"
            }.orEmpty()}"

        private fun createOrganizationSelection(searchString: String?) =
            "${ContactsContract.Data.MIMETYPE}='${ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}'${searchString?.let {
                " AND ${ContactsContract.CommonDataKinds.Organization.DATA} LIKE '%${it.replace("'", "''")}%'"
            }.orEmpty()}"

        private fun createDisplayNameSelection(searchString: String?) =
            "${ContactsContract.Data.MIMETYPE}='${ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}'${searchString?.let {
                " AND ${ContactsContract.Data.DISPLAY_NAME} LIKE '%${it.replace("'", "''")}%'"
            }.orEmpty()}"
    }
}
