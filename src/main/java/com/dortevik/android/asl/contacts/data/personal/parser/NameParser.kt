/*
 * Turns the current cursor row into a Name. A missing column, an SQL null or a blank value each
 * come out as null.
 */
package com.dortevik.android.asl.contacts.data.personal.parser

import android.database.Cursor
import android.provider.ContactsContract

/**
 * Reads the given and family name of a StructuredName data row.
 */
object NameParser {

    data class Name(val givenName: String?, val familyName: String?)

    fun parse(cursor: Cursor): Name = Name(
        givenName = cursor.getStringOrNull(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME),
        familyName = cursor.getStringOrNull(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)
    )

    /**
     * Reads by column name, so the order of the cursor's projection does not matter.
     */
    private fun Cursor.getStringOrNull(column: String): String? {
        val index = getColumnIndex(column)
        return if (index < 0 || isNull(index)) null else getString(index)?.takeIf { it.isNotBlank() }
    }
}
