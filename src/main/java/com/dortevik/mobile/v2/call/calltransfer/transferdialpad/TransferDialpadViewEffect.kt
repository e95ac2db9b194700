package com.dortevik.mobile.v2.call.calltransfer.transferdialpad

import com.dortevik.mobile.viewmodelutils.Effect

sealed class TransferDialpadViewEffect : Effect {

    /**
     * The number can't be a transfer target (an extension while extensions are isolated).
     */
    data class WrongNumberError(val phone: String) : TransferDialpadViewEffect()
}
