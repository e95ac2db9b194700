package com.dortevik.mobile.ui.parkingslots.viewmodel

import androidx.lifecycle.LiveData
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.ui.parkingslots.view.viewobjects.ParkingSlotVO

/**
 * The park-a-call sheet: free slots to park the active call in, the slots already taken, and a
 * field to park in a slot by number.
 */
interface ParkingSlotsDialogViewModel {

    val state: LiveData<State>

    /**
     * True when some slots are taken, so their title shows.
     */
    val unavailableTitleVisibility: LiveData<Boolean>

    /**
     * True while the typed slot number is a valid number.
     */
    val parkingButtonAvailable: LiveData<Boolean>

    val dismiss: SingleLiveEvent<Unit>

    fun getParkedCalls()

    fun parkSlot(clickedSlot: ParkingSlotVO)

    fun close()

    fun changeParkNumber(parkedNumber: String)

    fun park()

    sealed class State {
        object Loading : State()
        object Error : State()
        data class Data(val freeSlots: List<ParkingSlotVO>, val busySlots: List<ParkingSlotVO>) : State()
    }
}
