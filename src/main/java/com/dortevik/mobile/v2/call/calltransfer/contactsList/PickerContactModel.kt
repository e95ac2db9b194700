/*
 * Immutable row in the call-transfer contact picker. Both receivers build it from a ContactModel,
 * setting the presence fields to fixed defaults.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList

import com.dortevik.android.asl.models.NumberModel
import com.dortevik.android.asl.models.webapi.InCallPresence
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus

data class PickerContactModel(
    val name: String,
    val lookUpKey: String,
    val numbers: List<NumberModel>,
    val userPresence: PresenceStatus,
    val inCallPresence: InCallPresence,
)
