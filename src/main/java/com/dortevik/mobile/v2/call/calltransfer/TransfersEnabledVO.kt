package com.dortevik.mobile.v2.call.calltransfer

/**
 * Which transfer options the transfer dialog offers besides a transfer to an extension or number.
 */
data class TransfersEnabledVO(
    val attendedTransfer: Boolean,
    val voicemailTransfer: Boolean
)
