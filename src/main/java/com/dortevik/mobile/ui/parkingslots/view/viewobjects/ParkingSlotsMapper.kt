/*
 * Turns a web API parked slot into the view object the parking sheet shows.
 */
package com.dortevik.mobile.ui.parkingslots.view.viewobjects

import com.dortevik.android.asl.models.webapi.ParkedSlot

class ParkingSlotsMapper {

    /**
     * The parked call's cidName becomes callerName.
     */
    fun map(parkedSlot: ParkedSlot): ParkingSlotVO = ParkingSlotVO(
        slotNumber = parkedSlot.slotNumber,
        callerName = parkedSlot.cidName,
        parkedNumber = parkedSlot.parkedNumber
    )
}
