/*
 * Reads single columns from the row a contacts Data cursor points at, looking each index up by
 * column name, so that column must be in the query's projection.
 */
package com.dortevik.android.asl.contacts.data.personal

import android.database.Cursor
import android.provider.ContactsContract

class ContactsCursorUtils {
    companion object {
        fun getContactId(cursor: Cursor): Long =
            cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID))

        fun getDisplayName(cursor: Cursor): String =
            cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)) ?: ""

        fun getLookupKey(cursor: Cursor): String =
            cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY))

        /**
         * Unlike the name and organization readers, this keeps a null value, which the parser
         * treats as having no ringtone.
         */
        fun getRingtone(cursor: Cursor): String? =
            cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CUSTOM_RINGTONE))

        @Suppress("DEPRECATION")
        fun getOrganization(cursor: Cursor): String =
            cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA)) ?: ""
    }
}
