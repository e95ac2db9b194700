/*
 * Derives display details from contacts: a number to show or call back, a name, an avatar source,
 * a ringtone, a contact type and a drawable icon id. Most functions switch on the Contact variant,
 * and variants without the needed data fall back to empty strings, null or an unknown/default
 * value. Icon lookup runs as a chain: a nullable Contact defers to its extension type, and a
 * ContactModel defers to its first NumberModel. The NumberModel step can read the
 * isolated-extension setting from the configuration manager registered in ServiceManager.
 */
package com.dortevik.mobile.utilities

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract

import com.dortevik.android.asl.contacts.domain.extension.ExtensionType
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.NumberModel
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.mobile.R
import com.dortevik.mobile.v2.contactdetails.viewmodel.AvatarData
import com.dortevik.mobile.v2.recent.view.calllog.data.ContactType

/**
 * Unlike getNumber, an Extension gives its extension here rather than its first listed number, and
 * a Shared contact's first number is returned unformatted.
 */
fun Contact.getPhoneNumber(): String {
    return when (this) {
        is Contact.Anonymous -> "Restricted"
        is Contact.Personal -> this.numbers.firstOrNull()?.number ?: ""
        is Contact.Extension -> this.extension
        is Contact.Shared -> this.numbers.firstOrNull() ?: ""
        is Contact.Remote -> this.number
        is Contact.Unknown -> this.number
        else -> ""
    }
}

/**
 * The when has no else branch, so it must cover every Contact variant. A new variant will stop
 * this from compiling until it is handled.
 */
fun Contact.getNumber(): String {
    return when (val contact = this) {
        is Contact.Anonymous -> "Restricted"
        is Contact.Personal -> contact.numbers.firstOrNull()?.number ?: ""
        is Contact.Extension -> contact.numbers.firstOrNull()?.number ?: contact.extension
        is Contact.Shared -> contact.numbers.firstOrNull()?.formatPhoneNumber(useCountryCodeIfForeign = false) ?: ""
        is Contact.Remote -> contact.number
        is Contact.Unknown -> contact.number
    }
}

/**
 * For an Extension, a listed number that matches suggestedNumber under ContactUtils.compareNumbers
 * is returned in its stored form. With no match, the extension is returned. Every other variant
 * gets suggestedNumber back unchanged.
 */
fun Contact.getNumberForCallback(suggestedNumber: String): String {
    if (this is Contact.Extension) {
        val number = this.numbers.firstOrNull { ContactUtils.compareNumbers(it.number, suggestedNumber) }
        return number?.number ?: extension
    }
    return suggestedNumber
}

fun Contact.getAvatarUri(): Uri? {
    return when (this) {
        is Contact.Personal -> {
            // An empty lookup key would give a URI with no key, so null is returned instead.
            if (lookUpKey.isNotEmpty()) {
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookUpKey)
            } else {
                null
            }
        }
        is Contact.Extension -> {
            avatarUrl?.let { Uri.parse(it) }
        }
        else -> null
    }
}

fun Contact.getAvatarData(): AvatarData? {
    // Unlike getAvatarUri, a Personal contact gets AvatarData here even when its lookup key is
    // empty.
    return when (this) {
        is Contact.Personal -> AvatarData.Personal(lookUpKey)
        is Contact.Extension -> AvatarData.Extension(avatarUrl)
        else -> null
    }
}

fun Contact.getContactType(): ContactType {
    return when (val contact = this) {
        is Contact.Personal -> ContactType.PERSONAL

        is Contact.Extension -> when (contact.type) {
            ExtensionType.USER -> ContactType.EXTENSION_USER
            ExtensionType.RING_GROUP -> ContactType.EXTENSION_RING_GROUP
            ExtensionType.VR -> ContactType.EXTENSION_VR
            ExtensionType.CONFERENCE -> ContactType.EXTENSION_CONFERENCE
            ExtensionType.SHARED_VM_BOX -> ContactType.EXTENSION_SHARED_VM_BOX
            ExtensionType.PAGING_GROUP -> ContactType.EXTENSION_PAGING_GROUP
            ExtensionType.CALL_QUEUE -> ContactType.EXTENSION_CALL_QUEUE
            ExtensionType.SHARED_EXTERNAL_LINE -> ContactType.EXTENSION_SHARED_EXTERNAL_LINE
        }

        is Contact.Shared -> ContactType.SHARED
        is Contact.Anonymous -> ContactType.ANONYMOUS
        is Contact.Unknown -> ContactType.UNKNOWN
        is Contact.Remote -> ContactType.REMOTE
        else -> ContactType.UNKNOWN
    }
}

fun getRemoteContactName(contact: Contact.Remote): String =
    if (contact.name.isNotEmpty() && contact.name != contact.number) {
        contact.name
    } else {
        contact.number.tryToFormatPhoneNumber()
    }

fun Contact.getContactName(context: Context): String {
    // Only this overload gives Anonymous contacts a localised label; the overload without a
    // context returns an empty string for them.
    return if (this is Contact.Anonymous) {
        context.getString(com.dortevik.mobile.R.string.Anonymous)
    } else {
        getContactName()
    }
}

fun Contact.getContactName(): String =
    when (val contact = this) {
        is Contact.Personal -> contact.name
        is Contact.Extension -> contact.name
        is Contact.Shared -> contact.name
        is Contact.Remote -> getRemoteContactName(contact)
        is Contact.Unknown -> contact.number.formatPhoneNumber()
        is Contact.Anonymous -> ""
    }


fun Contact.ringtoneSoundUri(): Uri? {
    // A null or empty ringtone string gives null instead of parsing an empty URI.
    return if (this is Contact.Personal && !this.ringtoneUri.isNullOrEmpty()) {
        Uri.parse(this.ringtoneUri)
    } else {
        null
    }
}

/**
 * Accepts null, which takes the else branch and gives the personal icon. Extensions go to the
 * Extension overload, which picks an icon by extension type.
 */
fun Contact?.getContactIconId(): Int {
    return when (this) {
        is Contact.Personal -> R.drawable.ic_contact_personal
        is Contact.Shared -> R.drawable.ic_shared_contact
        is Contact.Extension -> getContactIconId()
        is Contact.Remote, is Contact.Unknown -> R.drawable.ic_contact_unknown
        is Contact.Anonymous -> R.drawable.ic_contact_anonymous
        else -> R.drawable.ic_contact_personal
    }
}

fun Contact.Extension.getContactIconId(): Int {
    return type.getContactIconId()
}

fun ExtensionType.getContactIconId(): Int {
    return when (this) {
        ExtensionType.USER -> R.drawable.ic_contact_extension
        ExtensionType.CALL_QUEUE -> R.drawable.ic_call_queue
        ExtensionType.CONFERENCE -> R.drawable.ic_conference
        ExtensionType.PAGING_GROUP -> R.drawable.ic_pagging_group
        ExtensionType.RING_GROUP -> R.drawable.ic_ring_group
        ExtensionType.SHARED_EXTERNAL_LINE -> R.drawable.ic_shared_line
        ExtensionType.SHARED_VM_BOX -> R.drawable.ic_shared_vm_box
        ExtensionType.VR -> R.drawable.ic_virtual_receptionist
    }
}

fun ContactModel?.getContactIconId(): Int {
    // A non-empty lookup key wins over the numbers. With no key, a null receiver or null numbers
    // gives the unknown icon, and an empty list also gives the unknown icon through the list
    // overload.
    if (!this?.lookupKey.isNullOrEmpty()) {
        return R.drawable.ic_contact_personal
    }
    this?.numbers?.let { return it.getContactIconId() }
    return R.drawable.ic_contact_unknown
}

fun List<NumberModel>?.getContactIconId(): Int {
    if (isNullOrEmpty()) {
        return R.drawable.ic_contact_unknown
    }
    // Only the first number decides the icon; later numbers are ignored.
    return this[0].getContactIconId()
}

fun NumberModel.getContactIconId(): Int {
    // The anonymous check comes first, so it wins whatever the type is.
    if (ContactUtils.isAnonymousNumber(number)) {
        return R.drawable.ic_contact_anonymous
    }
    // Types 2 and 3 use the extension type's icon unless isolated extensions are enabled
    if (type == 2 || type == 3) {
        // The setting is read from the configuration manager on every call. With isolated
        // extensions on, types 2 and 3 fall through to the checks below and end at the unknown
        // icon, because neither equals 4.
        val isIsolatedExtensionEnabled =
            (ServiceManager.getInstance().getManager("configuration") as IConfigurationManager).configuration.isIsolatedExtensionEnabled
        if (!isIsolatedExtensionEnabled) {
            return extensionType.getContactIconId()
        }
    }
    // Type 4 always gives the shared icon, and any other type that is not anonymous gives the
    // unknown icon.
    if (type == 4) {
        return R.drawable.ic_shared_contact
    }
    return R.drawable.ic_contact_unknown
}
