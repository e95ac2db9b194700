package com.dortevik.mobile.v2.call.explanation

import com.dortevik.android.asl.models.Contact

/**
 * The line under the caller that says how the call reaches the user: which own extension an
 * incoming call came in through, or which number an outgoing call is made from.
 */
sealed class CallExplanation {

    data class IncomingCallExplanation(val extensionContact: Contact.Extension) : CallExplanation()

    /**
     * isAnonymous: the caller id is withheld, so no number is shown.
     */
    data class OutgoingCallExplanation(
        val isAnonymous: Boolean,
        val extensionContact: Contact.Extension
    ) : CallExplanation()
}
