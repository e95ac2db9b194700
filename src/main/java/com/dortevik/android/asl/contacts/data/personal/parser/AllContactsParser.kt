/*
 * Folds the rows of a contacts Data cursor into one Contact.Personal per contact, keyed by
 * ContactIdentifier. parse walks the cursor, and parseAndAssembleContactData fetches or creates
 * the contact for each row. fillExistingContact then returns an updated copy based on the row's
 * MIMETYPE, and that copy is written back into the map. Phone and email rows become numbers,
 * deduplicated by containsNumber, while organization and structured name rows set those fields.
 */
package com.dortevik.android.asl.contacts.data.personal.parser

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.text.TextUtils

import com.dortevik.android.asl.contacts.data.personal.ContactsCursorUtils
import com.dortevik.android.asl.contacts.domain.personal.PersonalNumber
import com.dortevik.android.asl.contacts.domain.personal.ProjectionOptions
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactIdentifier
import com.dortevik.android.asl.utils.TaskCancelFlag

class AllContactsParser(private val context: Context) {

    fun parse(cursor: Cursor, options: ProjectionOptions, cancelFlag: TaskCancelFlag): Map<ContactIdentifier, Contact.Personal> {
        val contactsMap = mutableMapOf<ContactIdentifier, Contact.Personal>()
        // Cancellation is checked after each move, so a cancelled run returns the contacts
        // gathered so far rather than nothing.
        while (cursor.moveToNext() && !cancelFlag.isCancelled) {
            val keyColumn = cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY)
            // Rows without a lookup key are dropped, because the key is half of the map key.
            if (cursor.isNull(keyColumn)) continue

            val contactId = ContactsCursorUtils.getContactId(cursor)
            val lookupKey = cursor.getString(keyColumn)
            val contactIdentifier = ContactIdentifier(contactId, lookupKey)

            parseAndAssembleContactData(contactIdentifier, dataRowCursor = cursor, contactsMap, options)
        }

        return contactsMap
    }

    private fun parseAndAssembleContactData(
        contactIdentifier: ContactIdentifier,
        dataRowCursor: Cursor,
        contactsMap: MutableMap<ContactIdentifier, Contact.Personal>,
        options: ProjectionOptions
    ) {
        // The display name comes from whichever row of a contact is read first; later rows never
        // change it.
        val existingContact = contactsMap[contactIdentifier] ?: Contact.Personal(
            contactId = contactIdentifier.contactId,
            name = ContactsCursorUtils.getDisplayName(dataRowCursor),
            lookUpKey = contactIdentifier.lookUpKey)
        val modifiedContact = fillExistingContact(dataRowCursor, existingContact, options)
        contactsMap[contactIdentifier] = modifiedContact
    }

    @Suppress("DEPRECATION")
    private fun fillExistingContact(
        cursor: Cursor,
        existingContact: Contact.Personal,
        options: ProjectionOptions
    ): Contact.Personal {
        var result = existingContact
        // The ringtone is only read while the contact has none yet
        val ringtoneUri = if (existingContact.ringtoneUri.isNullOrEmpty() && options.withRingtones)
            ContactsCursorUtils.getRingtone(cursor) else null

        ringtoneUri?.takeIf { it.isNotEmpty() }?.let { result = result.copy(ringtoneUri = it) }

        // Rows of any other MIMETYPE leave the contact unchanged apart from a possible ringtone.
        when (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))) {
            // Phone and email rows both go through NumberParser. A null result, or a number
            // already held according to containsNumber, leaves the contact unchanged, so one phone
            // saved with different separators is kept once.
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> NumberParser.parse(cursor, options.withLabels, context)?.let { number ->
                if (containsNumber(result.numbers, number.number)) return@let

                val updatedNumbers = arrayListOf<PersonalNumber>().apply {
                    addAll(result.numbers)
                    add(number)
                }
                result = result.copy(numbers = updatedNumbers)
            }
            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> {
                // Each organization row overwrites the previous value, so the last one read wins.
                result = result.copy(organization = ContactsCursorUtils.getOrganization(cursor))
            }
            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                val name = NameParser.parse(cursor)
                result = result.copy(givenName = name.givenName, familyName = name.familyName)
            }
        }

        return result
    }

    /**
     * Phone numbers are matched by equality after stripping separators from both sides;
     * emails are matched by contains() on the raw text.
     */
    private fun containsNumber(numbers: List<PersonalNumber>, searchNumber: String): Boolean {
        numbers.forEach { personalNumber ->
            val number = personalNumber.number
            // stripSeparators drops spaces, dashes and parentheses, so "+1 (555) 010-2000" and
            // "+15550102000" compare equal.
            val strippedNumber = PhoneNumberUtils.stripSeparators(number)
            val strippedSearchNumber = PhoneNumberUtils.stripSeparators(searchNumber)

            // For phones, a search number that strips to nothing never counts as a match.
            val found = when (personalNumber) {
                is PersonalNumber.Email -> number.contains(searchNumber)
                is PersonalNumber.Phone ->
                    !TextUtils.isEmpty(strippedSearchNumber) && strippedNumber == strippedSearchNumber
            }
            if (found) return true
        }
        return false
    }
}
