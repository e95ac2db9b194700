/*
 * Maps a call explanation to its icon, caller label and explanation text. Outgoing anonymous calls
 * override the extension with the anonymous icon and the localized Anonymous label; in every other
 * case the result follows from the extension contact's type. Each when lists every case with no
 * else, so adding an ExtensionType or CallExplanation subtype breaks compilation here until each
 * function handles it.
 */
package com.dortevik.mobile.v2.call.explanation

import android.content.Context
import androidx.annotation.DrawableRes
import com.dortevik.android.asl.contacts.domain.extension.ExtensionType
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.R
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.utilities.getNumber

@DrawableRes
fun CallExplanation.getContactIconRes(): Int =
    when (this) {
        is CallExplanation.IncomingCallExplanation -> extensionContact.getExplanationIconRes()
        is CallExplanation.OutgoingCallExplanation -> if (isAnonymous) R.drawable.ic_anonymous_24dp else extensionContact.getExplanationIconRes()
    }

@DrawableRes
fun Contact.Extension.getExplanationIconRes(): Int =
    when (type) {
        ExtensionType.USER -> R.drawable.ic_company_24dp
        ExtensionType.RING_GROUP -> R.drawable.ic_ring_group_24dp
        ExtensionType.VR -> R.drawable.ic_virtual_receptionist_24dp
        ExtensionType.CONFERENCE -> R.drawable.ic_conference_24dp
        ExtensionType.SHARED_VM_BOX -> R.drawable.ic_shared_vm_box_24dp
        ExtensionType.PAGING_GROUP -> R.drawable.ic_pagging_group_24dp
        ExtensionType.CALL_QUEUE -> R.drawable.ic_call_queue_24dp
        ExtensionType.SHARED_EXTERNAL_LINE -> R.drawable.ic_shared_line_24dp
    }

/**
 * For incoming calls, a USER extension yields its number, while every other type yields the
 * contact name; for example, a CALL_QUEUE extension returns getContactName(context).
 */
fun CallExplanation.getWhoCallName(context: Context): String =
    when (this) {
        is CallExplanation.IncomingCallExplanation -> when (extensionContact.type) {
            ExtensionType.USER -> extensionContact.getNumber()
            ExtensionType.RING_GROUP,
            ExtensionType.VR,
            ExtensionType.CONFERENCE,
            ExtensionType.SHARED_VM_BOX,
            ExtensionType.PAGING_GROUP,
            ExtensionType.CALL_QUEUE,
            ExtensionType.SHARED_EXTERNAL_LINE ->
                extensionContact.getContactName(context)
        }
        is CallExplanation.OutgoingCallExplanation -> if (isAnonymous) context.getString(R.string.Anonymous) else extensionContact.getNumber()
    }

/**
 * Incoming USER calls use DirectCallTo and all other incoming types use RedirectFrom; outgoing
 * calls always use MakingCallFrom, whether anonymous or not.
 */
fun CallExplanation.getExplanationText(context: Context): String =
    when (this) {
        is CallExplanation.IncomingCallExplanation -> when (extensionContact.type) {
            ExtensionType.USER -> context.getString(R.string.DirectCallTo)
            ExtensionType.RING_GROUP,
            ExtensionType.VR,
            ExtensionType.CONFERENCE,
            ExtensionType.SHARED_VM_BOX,
            ExtensionType.PAGING_GROUP,
            ExtensionType.CALL_QUEUE,
            ExtensionType.SHARED_EXTERNAL_LINE ->
                context.getString(R.string.RedirectFrom)
        }
        is CallExplanation.OutgoingCallExplanation -> context.getString(R.string.MakingCallFrom)
    }
