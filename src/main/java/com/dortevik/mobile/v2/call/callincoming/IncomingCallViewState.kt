/*
 * Immutable screen state for an incoming call: the contact, a multiline-call flag and an optional
 * call explanation.
 */
package com.dortevik.mobile.v2.call.callincoming

import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.v2.call.explanation.CallExplanation
import com.dortevik.mobile.viewmodelutils.ViewState

data class IncomingCallViewState(
    val contact: Contact,
    val isMultilineCall: Boolean = false,
    val callExplanation: CallExplanation? = null,
) : ViewState
