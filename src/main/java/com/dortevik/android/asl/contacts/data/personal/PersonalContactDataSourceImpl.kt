/*
 * Queries the device contacts provider for the whole personal contact list and for single contacts
 * by lookup URI. A missing cursor or a permission SecurityException becomes ContactsUnavailable or
 * null rather than an exception. loadContacts builds its columns and WHERE clause with the two
 * factories, then AllContactsParser groups the Data rows into contacts. Both methods close their
 * cursor in finally, including after early returns.
 */
package com.dortevik.android.asl.contacts.data.personal

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract

import com.dortevik.android.asl.contacts.data.personal.factory.ProjectionOptionsFactory
import com.dortevik.android.asl.contacts.data.personal.factory.SelectionFactory
import com.dortevik.android.asl.contacts.data.personal.parser.AllContactsParser
import com.dortevik.android.asl.contacts.domain.personal.ContactsResult
import com.dortevik.android.asl.contacts.domain.personal.ProjectionOptions
import com.dortevik.android.asl.contacts.domain.personal.SearchOptions
import com.dortevik.android.asl.models.ContactIdentifier
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.TaskCancelFlag

class PersonalContactDataSourceImpl(private val context: Context) : PersonalContactsDataSource {

    override fun loadContacts(cancelFlag: TaskCancelFlag): ContactsResult {
        // All four projection flags are enabled, so every optional column is added to the
        // projection.
        val projectionOptions = ProjectionOptions(true, true, true, true)
        val projection = ProjectionOptionsFactory.create(projectionOptions)
        val searchOptions = SearchOptions(searchInNames = true, searchInOrganization = true)
        var cursor: Cursor? = null
        // With a null search string, each clause only filters by row type, so every phone, name
        // and organization row is selected instead of rows matching a term.
        val selection = SelectionFactory.create(null, searchOptions)
        try {
            // If the task is already cancelled, the query is skipped and the null cursor becomes
            // ContactsUnavailable.
            if (!cancelFlag.isCancelled)
                cursor = context.contentResolver.query(ContactsContract.Data.CONTENT_URI,
                        projection,
                        selection,
                        null,
                        null)
            cursor ?: return ContactsResult.ContactsUnavailable
            return ContactsResult.ContactsReceived(
                AllContactsParser(context).parse(cursor, projectionOptions, cancelFlag))

        } catch (se: SecurityException) {
            ASLog.e("getAll contacts: can't get contacts: ${se.message}")
            return ContactsResult.ContactsUnavailable
        } finally {
            cursor?.close()
        }
    }

    override suspend fun getById(contactId: Long, lookupKey: String): ContactIdentifier? {
        // The provider resolves the contact through the lookup URI, so the identifier is read back
        // from the returned row instead of echoing the arguments.
        val uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey)
        var cursor: Cursor? = null
        try {
            val keysToQuery = arrayListOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY
            )
            cursor = context.contentResolver.query(uri, keysToQuery.toTypedArray(), null, null, null)
            cursor ?: return null
            // Only the first row is read; an empty cursor yields null.
            return if (cursor.moveToFirst()) {
                val lookupId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                val lookupKey = ContactsCursorUtils.getLookupKey(cursor)
                ContactIdentifier(contactId = lookupId, lookUpKey = lookupKey)
            } else {
                null
            }
        } catch (se: SecurityException) {
            ASLog.e("getContact: can't get contacts: ${se.message}")
            return null
        } finally {
            cursor?.close()
        }
    }
}
