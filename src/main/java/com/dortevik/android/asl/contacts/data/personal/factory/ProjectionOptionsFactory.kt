/*
 * Builds the column list for the contacts Data query: a fixed set of name, identity, MIMETYPE and
 * number columns, followed by optional columns chosen by the ProjectionOptions flags. Columns are
 * appended in a fixed order and returned as the array that ContentResolver.query expects.
 */
package com.dortevik.android.asl.contacts.data.personal.factory

import android.provider.ContactsContract

import com.dortevik.android.asl.contacts.domain.personal.ProjectionOptions

class ProjectionOptionsFactory {
    companion object {

        @Suppress("DEPRECATION")
        fun create(projectionOptions: ProjectionOptions): Array<String> = arrayListOf(
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.RawContacts.CONTACT_ID,
            ContactsContract.Data.LOOKUP_KEY,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME).apply {
            if (projectionOptions.withLabels) {
                add(ContactsContract.CommonDataKinds.Phone.TYPE)
                add(ContactsContract.CommonDataKinds.Phone.LABEL)
            }
            if (projectionOptions.withEmails) {
                add(ContactsContract.CommonDataKinds.Phone.NUMBER)
                if (projectionOptions.withLabels) {
                    add(ContactsContract.CommonDataKinds.Phone.TYPE)
                    add(ContactsContract.CommonDataKinds.Phone.LABEL)
                }
            }
            // Organization text must be projected for ContactsCursorUtils.getOrganization, and the
            // ringtone column for getRingtone, because both look their column up by name and read
            // it from the cursor.
            if (projectionOptions.withOrganizations) {
                add(ContactsContract.CommonDataKinds.Organization.DATA)
            }
            if (projectionOptions.withRingtones) {
                add(ContactsContract.Data.CUSTOM_RINGTONE)
            }
        }.toTypedArray()
    }
}
