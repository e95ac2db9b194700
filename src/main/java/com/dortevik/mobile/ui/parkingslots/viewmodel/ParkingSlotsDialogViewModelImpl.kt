/*
 * Runs a dialog for parking a call. On creation it subscribes to the service manager's event bus,
 * then asks the call logs manager for parking slots and shows Loading. The bus handler turns the
 * reply into Data, made of free and busy slot lists, or into Error. Choosing a slot or a typed
 * number passes the number to the interactor and fires dismiss. The subscription is made before
 * the request so the reply can reach the handler, and onCleared removes it.
 */
package com.dortevik.mobile.ui.parkingslots.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dortevik.android.asl.events.ParkingSlotsReceivedEvent
import com.dortevik.android.asl.managers.CallLogsManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.sip.interactor.CallInteractor
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.ui.parkingslots.view.viewobjects.ParkingSlotVO
import com.dortevik.mobile.ui.parkingslots.view.viewobjects.ParkingSlotsMapper
import com.dortevik.mobile.ui.parkingslots.viewmodel.ParkingSlotsDialogViewModel.State

import javax.inject.Inject

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val FIRST_SLOT = 1
private const val SLOTS_COUNT = 6

class ParkingSlotsDialogViewModelImpl @Inject constructor(
    private val interactor: CallInteractor
) : ViewModel(),
    ParkingSlotsDialogViewModel {

    override val state = MutableLiveData<State>()

    override val unavailableTitleVisibility = MutableLiveData<Boolean>()

    override val parkingButtonAvailable = MutableLiveData<Boolean>()

    override val dismiss = SingleLiveEvent<Unit>()

    private val parkingSlotsMapper = ParkingSlotsMapper()

    /**
     * Holds the last number typed that parses as an Int; stays null until one does, and invalid
     * text later does not clear it.
     */
    private var spotNumber: Int? = null

    private val callLogsManager = ServiceManager.getInstance().getManager("calllogs") as CallLogsManager

    init {
        registerSubscriber()
        getParkedCalls()
    }

    override fun getParkedCalls() {
        state.postValue(State.Loading)
        callLogsManager.getParkingSlots()
    }

    override fun parkSlot(clickedSlot: ParkingSlotVO) = parkCall(clickedSlot.slotNumber)

    override fun close() {
        dismiss.value = Unit
    }

    override fun changeParkNumber(parkedNumber: String) {
        // toIntOrNull also rejects the empty string: "12" enables the button and stores 12, while
        // "1a" only disables it.
        val buttonAvailable = parkedNumber.isNotEmpty() && parkedNumber.toIntOrNull() != null
        parkingButtonAvailable.value = buttonAvailable
        if (buttonAvailable) spotNumber = parkedNumber.toInt()
    }

    override fun park() {
        spotNumber?.let {
            parkCall(it)
        }
    }

    private fun parkCall(slotNumber: Int) {
        interactor.parkCall(slotNumber)
        dismiss.value = Unit
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onParkingSlotsLoaded(slotReceivedEvent: ParkingSlotsReceivedEvent) {
        if (slotReceivedEvent.status.isSuccess) {
            val slots = slotReceivedEvent.slots
            // First slot numbers that are not occupied by a parked call
            val freeSlots = (FIRST_SLOT..Int.MAX_VALUE)
                .asSequence()
                .filter { possibleSlotNumber -> slots.none { it.slotNumber == possibleSlotNumber } }
                .map { ParkingSlotVO(it) }
                .take(SLOTS_COUNT)
                .toList()
            // Busy slots are the first six received, kept in received order.
            val busySlots = slots.take(SLOTS_COUNT).map(parkingSlotsMapper::map)
            val data = State.Data(freeSlots, busySlots)
            unavailableTitleVisibility.postValue(busySlots.isNotEmpty())
            state.value = data
        } else {
            state.value = State.Error
        }
    }

    override fun onCleared() {
        super.onCleared()
        with(ServiceManager.getInstance().eventBus) {
            if (isRegistered(this@ParkingSlotsDialogViewModelImpl)) {
                unregister(this@ParkingSlotsDialogViewModelImpl)
            }
        }
    }

    private fun registerSubscriber() {
        with(ServiceManager.getInstance().eventBus) {
            // greenrobot EventBus throws when an already registered subscriber registers again,
            // hence the check.
            if (!isRegistered(this@ParkingSlotsDialogViewModelImpl)) {
                register(this@ParkingSlotsDialogViewModelImpl)
            }
        }
    }
}
