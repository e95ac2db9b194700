package com.dortevik.android.asl.contacts.data.personal.parser

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.dortevik.android.asl.contacts.domain.personal.PersonalNumber

/**
 * Reads the phone number or e-mail address of a Phone or Email data row. Both kinds keep their
 * value, type and custom label in the same generic data columns.
 */
object NumberParser {

    /**
     * Null for other kinds of rows and for rows without a value. The label is the localised type
     * name (or the custom label) and only read when withLabels is set.
     */
    fun parse(cursor: Cursor, withLabels: Boolean, context: Context): PersonalNumber? {
        val mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
        val value = cursor.getStringOrNull(Phone.NUMBER)?.trim()
        if (value.isNullOrEmpty()) return null

        return when (mimeType) {
            Phone.CONTENT_ITEM_TYPE -> {
                val label = if (withLabels) readLabel(cursor, context, isEmail = false) else null
                PersonalNumber.Phone(value, label)
            }
            Email.CONTENT_ITEM_TYPE -> {
                val label = if (withLabels) readLabel(cursor, context, isEmail = true) else null
                PersonalNumber.Email(value, label)
            }
            else -> null
        }
    }

    private fun readLabel(cursor: Cursor, context: Context, isEmail: Boolean): String? {
        val typeIndex = cursor.getColumnIndex(Phone.TYPE)
        if (typeIndex < 0 || cursor.isNull(typeIndex)) return null
        val type = cursor.getInt(typeIndex)
        val customLabel = cursor.getStringOrNull(Phone.LABEL)
        val label = if (isEmail) {
            Email.getTypeLabel(context.resources, type, customLabel)
        } else {
            Phone.getTypeLabel(context.resources, type, customLabel)
        }
        return label?.toString()
    }

    private fun Cursor.getStringOrNull(column: String): String? {
        val index = getColumnIndex(column)
        return if (index < 0 || isNull(index)) null else getString(index)
    }
}
