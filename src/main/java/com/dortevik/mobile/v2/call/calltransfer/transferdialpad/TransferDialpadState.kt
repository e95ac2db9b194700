/*
 * Screen states for the transfer dialpad: initial, dialplan fetched, number chosen for a new call,
 * or number matched to a contact in a call.
 */
package com.dortevik.mobile.v2.call.calltransfer.transferdialpad

import com.dortevik.mobile.viewmodelutils.ViewState

sealed class TransferDialpadState : ViewState {
    object Default : TransferDialpadState()
    data class Fetched(val dialplan: String) : TransferDialpadState()
    data class AddNewCall(val phone: String) : TransferDialpadState()
    data class ContactIsInCall(val phone: String, val name: String) : TransferDialpadState()
}
