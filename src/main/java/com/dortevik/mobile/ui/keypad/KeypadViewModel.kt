/*
 * Holds keypad state: contact matches for the typed number and a call park counter. numberChanged
 * cancels the previous search, runs a new one on a single-slot IO dispatcher and posts the matches
 * to contactsLivaData. An empty or null number posts an empty list instead. The call park count is
 * fetched at creation and on update, only while the feature is enabled.
 */
package com.dortevik.mobile.ui.keypad

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.callpark.domain.CallParkInteractor
import com.dortevik.android.asl.keypad.ContactWithPresence
import com.dortevik.android.asl.keypad.KeypadInteractor
import com.dortevik.mobile.AppConfigStore
import com.dortevik.mobile.viewmodelutils.postValue
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KeypadViewModel @Inject constructor(
    private val keypadInteractor: KeypadInteractor,
) : ViewModel() {

    /**
     * Limiting parallelism to one means at most one getContacts call runs at a time.
     */
    private val dispatcher = Dispatchers.IO.limitedParallelism(1)
    private var searchJob: Job? = null
    internal val callParkInteractor = CallParkInteractor()

    val isHapticEnabledByUser: Boolean get() = AppConfigStore.isHapticEnabled()

    private val _contactsLivaData = MutableLiveData<List<ContactWithPresence>>()
    val contactsLivaData: LiveData<List<ContactWithPresence>> get() = _contactsLivaData

    fun numberChanged(number: String?) {
        when {
            number.isNullOrEmpty() -> {
                // Cancelling first keeps a search that is still queued from starting after the
                // list has been emptied.
                searchJob?.cancel()
                contactsLivaData.postValue(emptyList())
            }
            else -> {
                searchJob?.cancel()
                searchJob = viewModelScope.launch(dispatcher) {
                    contactsLivaData.postValue(keypadInteractor.getContacts(number))
                }
            }
        }
    }

    fun update() {
        getCallParkCount()
    }

    /**
     * Starts at 0. It is exposed as LiveData, yet it is written here through the postValue helper.
     */
    val callParkCounter: LiveData<Int> = MutableLiveData(0)

    fun resetCounter() {
        callParkCounter.postValue(0)
    }

    /**
     * Must stay below callParkCounter and callParkInteractor. Kotlin runs initializers in source
     * order, so both would still be null here if this block moved above them.
     */
    init {
        getCallParkCount()
    }

    private fun getCallParkCount() {
        // When call parking is disabled nothing is fetched, and the counter keeps its last value.
        if (Feature.CALL_PARKING.isEnabled) {
            viewModelScope.launch {
                // The count is read on IO and then posted from the view model scope.
                callParkCounter.postValue(withContext(Dispatchers.IO) {
                    callParkInteractor.getCallParkCount()
                })
            }
        }
    }
}
