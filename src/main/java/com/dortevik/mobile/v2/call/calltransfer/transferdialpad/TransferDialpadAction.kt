package com.dortevik.mobile.v2.call.calltransfer.transferdialpad

sealed class TransferDialpadAction {

    /**
     * Transfer to the dialed number; a number that belongs to someone in a call asks first.
     */
    data class TransferCallAction(val phone: String) : TransferDialpadAction()

    /**
     * Transfer after the user confirmed it despite the other party being in a call.
     */
    data class ConfirmTransferAction(val phone: String) : TransferDialpadAction()

    object PressBackAction : TransferDialpadAction()

    object CloseClickAction : TransferDialpadAction()
}
