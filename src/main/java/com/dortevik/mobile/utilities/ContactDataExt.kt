/*
 * Builds the list of number rows that a contact shows, one NumberData per reachable number, each
 * with a label, a formatted number and a messaging flag. The public entry point picks a builder by
 * contact variant, and then a second pass marks every row as blocked or shared. That pass matches
 * each row's formatted number against the caller's blocked and shared lists, using the given
 * country code. Nothing is kept between calls; every call builds new lists.
 */
package com.dortevik.mobile.utilities

import com.dortevik.android.asl.contacts.domain.NormalizedNumbersFormatUtils
import com.dortevik.android.asl.contacts.domain.extension.ExtensionNumber
import com.dortevik.android.asl.contacts.domain.personal.PersonalNumber
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberLabel

/**
 * Personal, Shared and Extension contacts get one row per stored number. Anonymous, Unknown and
 * Remote contacts get a single Unknown-labelled row built from getPhoneNumber, so an Anonymous
 * contact yields a row whose number is the literal "Restricted" passed through the formatter.
 * isFaxEnabled only affects fax rows of extensions.
 */
fun Contact.getNumberData(
    isMessagingEnabled: Boolean,
    isChatEnabled: Boolean,
    blockedNumbers: List<String>,
    sharedNumbers: List<String>,
    countryCode: String,
    isFaxEnabled: Boolean = false
): ArrayList<NumberData> {
    // Any variant not matched above falls to the else branch and gives an empty list, so the
    // flagging pass below has nothing to mark.
    val numbers = when (this) {
        is Contact.Personal -> createPersonalNumberData(numbers, isMessagingEnabled)

        is Contact.Extension -> createNumbersForExtension(
            this,
            isMessagingEnabled,
            isChatEnabled,
            isFaxEnabled
        )

        is Contact.Shared -> createSharedNumberData(numbers, isMessagingEnabled)
        is Contact.Anonymous, is Contact.Unknown, is Contact.Remote ->
            arrayListOf(
                NumberData(
                    label = NumberLabel.Unknown,
                    number = format(getPhoneNumber()),
                    isMessagingEnabled = isMessagingEnabled
                )
            )

        else -> arrayListOf()
    }

    // Flags are added only after the rows exist, because matching is done on each row's already
    // formatted number.
    return addBlockedAndSharedNumberInfo(
        numbers = numbers,
        blockedNumbers = blockedNumbers,
        sharedNumbers = sharedNumbers,
        countryCode = countryCode
    )
}

/**
 * Only Personal contacts carry a contact id; every other variant gives null.
 */
fun Contact.getContactId(): Long? = (this as? Contact.Personal)?.contactId

/**
 * As with getContactId, only Personal contacts carry a lookup key, and every other variant gives
 * null.
 */
fun Contact.getLookupKey(): String? = (this as? Contact.Personal)?.lookUpKey

private fun addBlockedAndSharedNumberInfo(
    numbers: ArrayList<NumberData>,
    blockedNumbers: List<String>,
    sharedNumbers: List<String>,
    countryCode: String
): ArrayList<NumberData> {
    // Each row is replaced by a copy, so the returned list holds new NumberData objects in the
    // same order as the input.
    return ArrayList(numbers.map {
        it.copy(
            isBlocked = isBlockedNumber(it.number, blockedNumbers, countryCode),
            isShared = isSharedNumber(it.number, sharedNumbers, countryCode)
        )
    })
}

private fun format(number: String): String {
    return PhoneNumberFormatter.getFullFormattedNumber(number, false)
}

private fun isBlockedNumber(number: String, blockedNumbers: List<String>, countryCode: String): Boolean {
    return NormalizedNumbersFormatUtils.isNumberContainedInTheList(number, blockedNumbers, countryCode)
}

private fun isSharedNumber(number: String, sharedNumbers: List<String>, countryCode: String): Boolean {
    return NormalizedNumbersFormatUtils.isNumberContainedInTheList(number, sharedNumbers, countryCode)
}

/**
 * Rows keep the input order, and each row takes its label from the number's own label; an empty
 * list gives an empty result.
 */
private fun createPersonalNumberData(
    numbers: List<PersonalNumber>,
    isMessagingEnabled: Boolean
): ArrayList<NumberData> {
    val companyContactNumbersData = ArrayList<NumberData>()
    numbers.forEach {
        companyContactNumbersData.add(
            NumberData(
                label = NumberLabel.Personal(it.label),
                number = format(it.number),
                isMessagingEnabled = isMessagingEnabled
            )
        )
    }
    return companyContactNumbersData
}

/**
 * Every number of a shared contact gets the same Shared label, and the numbers are formatted the
 * same way as personal ones.
 */
private fun createSharedNumberData(
    numbers: List<String>,
    isMessagingEnabled: Boolean
): ArrayList<NumberData> {
    val sharedExtension = ArrayList<NumberData>()
    numbers.forEach {
        sharedExtension.add(
            NumberData(
                label = NumberLabel.Shared,
                number = format(it),
                isMessagingEnabled = isMessagingEnabled
            )
        )
    }
    return sharedExtension
}

private fun createNumbersForExtension(
    contact: Contact.Extension,
    isMessagingEnabled: Boolean,
    isChatEnabled: Boolean,
    isFaxEnabled: Boolean
): ArrayList<NumberData> {
    val extensionNumbers = ArrayList<NumberData>()
    // A contact with an empty extension gets no rows at all, even if it lists direct or fax
    // numbers.
    if (contact.extension.isEmpty()) {
        return extensionNumbers
    }
    // The extension itself is reachable by chat rather than by messaging
    extensionNumbers.add(
        NumberData(
            label = NumberLabel.Extension,
            number = contact.extension,
            isMessagingEnabled = isChatEnabled
        )
    )
    // Fax rows always have messaging off and take the fax flag, while direct-number rows take the
    // messaging flag. Unlike these listed numbers, the extension row above keeps the extension
    // unformatted.
    extensionNumbers += contact.numbers.map {
        when (it) {
            is ExtensionNumber.FaxNumber -> NumberData(
                label = NumberLabel.FaxNumber,
                number = format(it.number),
                isMessagingEnabled = false,
                isFaxEnabled = isFaxEnabled
            )

            is ExtensionNumber.DirectNumber -> NumberData(
                label = NumberLabel.DirectNumber,
                number = format(it.number),
                isMessagingEnabled = isMessagingEnabled
            )
        }
    }
    return extensionNumbers
}
