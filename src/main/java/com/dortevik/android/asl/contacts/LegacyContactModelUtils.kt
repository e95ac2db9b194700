/*
 * Converts between the sealed Contact domain type and the ContactModel/NumberModel form in both
 * directions. toContactModel builds a ContactModel for each Contact subtype, tagging every
 * NumberModel with a type. toContact later reads those tags back, mainly the first number's type,
 * to choose the subtype. Each builder therefore sets the list order and tags that toContact
 * depends on. The list helpers at the end split a NumberModel list into the personal, extension or
 * plain string numbers each subtype needs.
 */
package com.dortevik.android.asl.contacts

import com.dortevik.android.asl.contacts.domain.extension.ExtensionNumber
import com.dortevik.android.asl.contacts.domain.extension.ExtensionType
import com.dortevik.android.asl.contacts.domain.personal.PersonalNumber
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.NumberModel
import com.dortevik.android.asl.utils.ContactUtils

fun List<Contact>.toContactModels(): List<ContactModel> {
    return map { it.toContactModel() }
}

fun Contact.toContactModel() = when (this) {
    is Contact.Unknown -> createContactModel(number = number)
    is Contact.Remote -> createContactModel(contact = this)
    is Contact.Extension -> createContactModel(contact = this)
    is Contact.Personal -> createContactModel(contact = this)
    is Contact.Shared -> createContactModel(contact = this)
    // Anonymous has no fields of its own, so the model is built from a fixed string alone.
    Contact.Anonymous -> ContactModel("Anonymous")
}

// Number types: 0 phone, 1 email, 2 extension, 3 direct number, 4 shared number
fun ContactModel.getNumbersForMessaging(): List<NumberModel> {
    // Only extension entries are removed, so direct, phone, email and shared numbers stay
    // available for messaging.
    return numbers.filter { it.type != NumberModel.EXTENSION }
}

private fun createContactModel(number: String) = ContactModel(number)

private fun createContactModel(contact: Contact.Extension): ContactModel {
    return ContactModel().apply {
        extensionAvatarUrl = contact.avatarUrl
        name = contact.name
        val nums = ArrayList<NumberModel>()
        // The extension entry must come first: toContact checks numbers[0] for DID or EXTENSION to
        // rebuild a Contact.Extension.
        NumberModel(contact.extension).also {
            it.type = NumberModel.EXTENSION
            it.extensionType = contact.type
            nums.add(it)
        }
        // Every entry of contact.numbers is tagged DID whatever its ExtensionNumber kind, so
        // toExtensionNumbers later returns each of them as a DirectNumber.
        contact.numbers.forEach { extensionNumber ->
            NumberModel(extensionNumber.number).also {
                it.type = NumberModel.DID
                nums.add(it)
                it.extensionType = contact.type
            }
        }
        numbers = nums
    }
}

private fun createContactModel(contact: Contact.Shared): ContactModel {
    return ContactModel().apply {
        name = contact.name
        // Every number is tagged SHARED, so toContact's numbers[0] check selects Contact.Shared.
        numbers = ArrayList(contact.numbers.map { number ->
            NumberModel(number).also { it.type = NumberModel.SHARED }
        })
    }
}

private fun createContactModel(contact: Contact.Remote): ContactModel {
    return ContactModel().apply {
        name = contact.name
        // remoteName is what toContact uses to tell Remote apart from Unknown, so it must be set
        // as well as name.
        remoteName = contact.name
        numbers = ArrayList<NumberModel>().apply {
            add(NumberModel(contact.number))
        }
    }
}

private fun createContactModel(contact: Contact.Personal): ContactModel {
    return ContactModel().apply {
        contactId = contact.contactId
        lookupKey = contact.lookUpKey
        organization = contact.organization
        ringtone = contact.ringtoneUri
        givenName = contact.givenName
        familyName = contact.familyName
        name = contact.name
        numbers = contact.numbers.mapTo(ArrayList()) { number ->
            NumberModel(number.number).apply {
                // The when covers both PersonalNumber subtypes, so each number gets PHONE or
                // EMAIL, which toPersonalNumber maps back.
                type = when (number) {
                    is PersonalNumber.Phone -> NumberModel.PHONE
                    is PersonalNumber.Email -> NumberModel.EMAIL
                }
                label = number.label
            }
        }
    }
}

fun List<ContactModel>.toContacts(): List<Contact> {
    return map { it.toContact() }
}

fun ContactModel.toContact(): Contact {
    // The anonymous check runs first, so an anonymous first number wins over any contactId or
    // number types.
    return if (numbers.isNotEmpty() && ContactUtils.isAnonymousNumber(numbers[0].number)) {
        Contact.Anonymous
    } else if (contactId == 0L || lookupKey.isEmpty()) {
        // Only the type of the first number is checked here. Later entries can have any tag.
        if (numbers.isNotEmpty() && (numbers[0].type == NumberModel.DID || numbers[0].type == NumberModel.EXTENSION)) {
            val nNumber = numbers[0]
            val cName = name
            val cExtension = numbers.findExtension()
            Contact.Extension(
                name = cName,
                extension = cExtension,
                avatarUrl = extensionAvatarUrl,
                numbers = numbers.toExtensionNumbers(),
                type = nNumber.extensionType
            )
        } else if (numbers.isNotEmpty() && numbers[0].type == NumberModel.SHARED) {
            Contact.Shared(name = name, numbers = numbers.toStrNumbers())
        } else {
            // An empty number list gives an Unknown or Remote contact with an empty number.
            val number = numbers.firstOrNull()?.number ?: ""
            val remoteNumber = remoteName
            // When remoteName matches the number according to compareNumbers, the contact is
            // Unknown, not Remote.
            if (remoteNumber.isNullOrEmpty() || ContactUtils.compareNumbers(remoteNumber, number))
                Contact.Unknown(number = number)
            else {
                Contact.Remote(number = number, name = remoteNumber)
            }
        }
    } else {
        val numberList = numbers.toPersonalNumbers()
        // An empty organization becomes null, so Personal never holds an empty string there.
        val org = if (organization.isNullOrEmpty()) null else organization
        Contact.Personal(
            contactId = contactId,
            lookUpKey = lookupKey,
            name = name,
            givenName = givenName,
            familyName = familyName,
            organization = org,
            numbers = numberList,
            ringtoneUri = ringtone
        )
    }
}

fun NumberModel.toPersonalNumber(): PersonalNumber {
    return when (this.type) {
        NumberModel.PHONE -> PersonalNumber.Phone(this.number, this.label)
        NumberModel.EMAIL -> PersonalNumber.Email(number, label)
        else -> PersonalNumber.Phone("")
    }
}

fun List<NumberModel>.toPersonalNumbers(): List<PersonalNumber> {
    return map { it.toPersonalNumber() }
}

fun List<NumberModel>.toStrNumbers(): List<String> {
    return map { it.number }
}

fun NumberModel.findDirectNumber(): ExtensionNumber? {
    return if (type == NumberModel.DID) {
        ExtensionNumber.DirectNumber(number)
    } else null
}

fun List<NumberModel>.toExtensionNumbers(): List<ExtensionNumber> {
    // Only DID entries survive. Extension, phone, email and shared entries are dropped.
    return this.mapNotNull { it.findDirectNumber() }
}

fun List<NumberModel>.findExtension(): String {
    // Returns the number of the first EXTENSION entry, or an empty string if there is none.
    return this.find { it.type == NumberModel.EXTENSION }?.number ?: ""
}
