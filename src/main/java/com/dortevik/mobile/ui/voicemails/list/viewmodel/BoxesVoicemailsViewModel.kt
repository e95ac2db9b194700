/*
 * Holds the user's voicemail boxes and the selected box as LiveData for the screen. At creation,
 * one coroutine follows NewBoxes events, and another loads the boxes once and then lets the
 * interactor pick the selected box. A failed load fires the single error event. When a new box
 * list arrives, the selected box is replaced by the entry with the same id, so its data stay
 * current; it is kept as it is when that id is missing.
 */
package com.dortevik.mobile.ui.voicemails.list.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.voicemails.domain.VoicemailsBoxesInteractor
import com.dortevik.android.asl.voicemails.domain.models.BoxesEvents
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import com.dortevik.mobile.ui.base.SingleLiveEvent
import kotlinx.coroutines.launch

/**
 * The user's voicemail boxes and the one whose voicemails are shown.
 */
class BoxesVoicemailsViewModel : ViewModel() {

    private val interactor = VoicemailsBoxesInteractor()

    val boxes: LiveData<List<VmBoxesDomainModel>> = MutableLiveData(emptyList())
    /**
     * Null until the boxes are loaded and the interactor has chosen a box.
     */
    val selectedBox: LiveData<VmBoxesDomainModel?> = MutableLiveData(null)
    val error = SingleLiveEvent<Unit>()

    init {
        viewModelScope.launch {
            interactor.voicemailsBoxesEvents.collect { event ->
                if (event is BoxesEvents.NewBoxes) {
                    (boxes as MutableLiveData).value = event.boxes
                    // The unheard counts change with every load.
                    selectedBox.value?.let { current ->
                        (selectedBox as MutableLiveData).value =
                            event.boxes.firstOrNull { it.id == current.id } ?: current
                    }
                }
            }
        }
        viewModelScope.launch {
            when (val result = interactor.loadBoxes()) {
                is Result.Success -> {
                    (boxes as MutableLiveData).value = result.data.orEmpty()
                    (selectedBox as MutableLiveData).value = interactor.selectBox(null)
                }
                is Result.Failure -> error.value = Unit
            }
        }
    }

    /**
     * The value shown is what selectBox returns, not the box that was passed in.
     */
    fun onBoxSelected(box: VmBoxesDomainModel) {
        viewModelScope.launch {
            (selectedBox as MutableLiveData).value = interactor.selectBox(box.id)
        }
    }
}
