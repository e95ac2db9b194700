package com.dortevik.mobile.ui.parkingslots.view.viewobjects

/**
 * A parking slot. For a taken slot, [callerName] and [parkedNumber] describe the parked call.
 */
data class ParkingSlotVO(
    val slotNumber: Int,
    val callerName: String? = null,
    val parkedNumber: String? = null
)
