package com.dortevik.mobile.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dortevik.android.asl.home.DndInteractor
import com.dortevik.mobile.ui.base.SingleLiveEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Turns the interactor's do-not-disturb flow into LiveData, and raises a one-shot info event on
 * every change after the first.
 */
class DndViewModel : ViewModel() {

    private val interactor = DndInteractor()
    private var isDndInitialized = false
    private val _dndStateLiveData = MutableLiveData<DndStateVO>()
    private val _dndShowInfoEvent = SingleLiveEvent<Boolean>()

    val dndStateLiveData: LiveData<DndStateVO> = _dndStateLiveData
    val dndShowInfoEvent: LiveData<Boolean> = _dndShowInfoEvent

    init {
        // Runs on Main because the collector assigns LiveData.value, which must happen on the main
        // thread.
        viewModelScope.launch(Dispatchers.Main) {
            val dndFlow = interactor.dndFlow
            dndFlow.collect {
                _dndStateLiveData.value = DndStateVO(it, true)
                // The first emission only sets the initial state; later ones show the info event
                if (isDndInitialized) {
                    _dndShowInfoEvent.value = it
                } else {
                    isDndInitialized = true
                }
            }
        }
    }

    fun onStartActionMode() {
        // Re-posts the same value so that current observers are notified again; before the first
        // state there is nothing to re-post.
        _dndStateLiveData.value?.let { _dndStateLiveData.postValue(it) }
    }

    fun toggleDnd() {
        _dndStateLiveData.value =
            DndStateVO(!(dndStateLiveData.value?.isChecked ?: true), false)
        interactor.changeDnd()
    }

    override fun onCleared() {
        interactor.onCleared()
    }

}
