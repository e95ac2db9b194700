/*
 * Turns web API extension records into Contact.Extension domain objects, one per record, keeping
 * input order. For each record, direct numbers come first and fax numbers after, with null entries
 * skipped. A null name or extension number becomes an empty string.
 */
package com.dortevik.android.asl.contacts.data.extension.parser

import com.dortevik.android.asl.contacts.domain.extension.ExtensionNumber
import com.dortevik.android.asl.contacts.domain.extension.ExtensionType
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.webapi.ExtensionsModel

class ExtensionContactParser {

    companion object {
        fun parse(extensions: ArrayList<ExtensionsModel.Extension>): List<Contact.Extension> {
            return extensions.map { parse(it) }
        }

        fun parse(extension: ExtensionsModel.Extension): Contact.Extension {
            val numbers = mutableListOf<ExtensionNumber>()
            // Direct numbers are added before fax numbers, so that order holds in the result.
            numbers.addAll(extension.phoneNumbers.filterNotNull().map { ExtensionNumber.DirectNumber(it) })
            numbers.addAll(extension.faxNumbers.filterNotNull().map { ExtensionNumber.FaxNumber(it) })

            return Contact.Extension(
                name = extension.name.orEmpty(),
                extension = extension.number.orEmpty(),
                avatarUrl = extension.avatarUrl,
                numbers = numbers,
                type = ExtensionType.parse(extension.type)
            )
        }
    }

}
