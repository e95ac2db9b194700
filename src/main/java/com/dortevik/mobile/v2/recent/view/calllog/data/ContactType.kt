/*
 * Lists kinds of contact and maps each one to a localized label, an extension flag and a drawable
 * icon. toStr and getImageId use exhaustive whens, so adding a constant will not compile until
 * both map it. isExtension falls back to else, so a new constant counts as non-extension unless it
 * is listed there.
 */
package com.dortevik.mobile.v2.recent.view.calllog.data

import android.content.Context
import com.dortevik.mobile.R

enum class ContactType {
    PERSONAL,
    SHARED,
    EXTENSION_USER,
    EXTENSION_VR,
    EXTENSION_RING_GROUP,
    EXTENSION_CONFERENCE,
    EXTENSION_SHARED_VM_BOX,
    EXTENSION_PAGING_GROUP,
    EXTENSION_CALL_QUEUE,
    EXTENSION_SHARED_EXTERNAL_LINE,
    REMOTE,
    UNKNOWN,
    ANONYMOUS
}

fun ContactType.toStr(context: Context): String {
    val resId = when(this) {
        ContactType.PERSONAL -> R.string.Personal
        ContactType.SHARED -> R.string.Shared
        // All eight EXTENSION_ constants share the single Company label, and getImageId is where
        // they are told apart.
        ContactType.EXTENSION_USER,
        ContactType.EXTENSION_VR,
        ContactType.EXTENSION_RING_GROUP,
        ContactType.EXTENSION_CONFERENCE,
        ContactType.EXTENSION_SHARED_VM_BOX,
        ContactType.EXTENSION_PAGING_GROUP,
        ContactType.EXTENSION_CALL_QUEUE,
        ContactType.EXTENSION_SHARED_EXTERNAL_LINE -> R.string.Company
        // REMOTE shares the Unknown label with UNKNOWN and ANONYMOUS, although getImageId gives
        // ANONYMOUS its own icon.
        ContactType.REMOTE,
        ContactType.UNKNOWN,
        ContactType.ANONYMOUS -> R.string.Unknown
    }
    // The label is read through the passed Context, so it follows that context's locale and
    // resources.
    return context.getString(resId)
}

/**
 * Returns true for exactly the eight constants that toStr labels Company; SHARED, for example,
 * returns false.
 */
fun ContactType.isExtension() : Boolean {
    return when(this) {
        ContactType.EXTENSION_USER,
        ContactType.EXTENSION_VR,
        ContactType.EXTENSION_RING_GROUP,
        ContactType.EXTENSION_CONFERENCE,
        ContactType.EXTENSION_SHARED_VM_BOX,
        ContactType.EXTENSION_PAGING_GROUP,
        ContactType.EXTENSION_CALL_QUEUE,
        ContactType.EXTENSION_SHARED_EXTERNAL_LINE -> true
        else -> false
    }
}

/**
 * Each extension kind gets its own drawable, while REMOTE and UNKNOWN share one.
 */
fun ContactType.getImageId(): Int {
    return when(this) {
        ContactType.PERSONAL -> R.drawable.ic_contact_personal
        ContactType.SHARED -> R.drawable.ic_shared_contact
        ContactType.EXTENSION_USER -> R.drawable.ic_contact_extension
        ContactType.EXTENSION_VR -> R.drawable.ic_virtual_receptionist
        ContactType.EXTENSION_RING_GROUP -> R.drawable.ic_ring_group
        ContactType.EXTENSION_CONFERENCE -> R.drawable.ic_conference
        ContactType.EXTENSION_SHARED_VM_BOX -> R.drawable.ic_shared_vm_box
        ContactType.EXTENSION_PAGING_GROUP -> R.drawable.ic_pagging_group
        ContactType.EXTENSION_CALL_QUEUE -> R.drawable.ic_call_queue
        ContactType.EXTENSION_SHARED_EXTERNAL_LINE -> R.drawable.ic_shared_line
        ContactType.REMOTE,
        ContactType.UNKNOWN -> R.drawable.ic_contact_unknown
        ContactType.ANONYMOUS -> R.drawable.ic_contact_anonymous
    }
}
