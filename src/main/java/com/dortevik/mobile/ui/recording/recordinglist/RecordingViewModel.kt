/*
 * Loads recordings for the current date range on creation and whenever the range changes, keeping
 * the full list sorted newest first. A search only refilters that kept list. publish derives the
 * list, empty and no-result flags from the list, the search text and the range. Click and error
 * are one-shot events for the screen.
 */
package com.dortevik.mobile.ui.recording.recordinglist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.recordings.RecordingsInteractor
import com.dortevik.android.asl.recordings.domainmodels.RecordingWithContactDomainModel
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.utilities.contactName
import kotlinx.coroutines.launch

/**
 * The user's call recordings in the chosen date range, newest first, narrowed by the search text
 * to those whose contact name or number contains it.
 */
class RecordingViewModel : ViewModel() {

    /**
     * Created by the view model itself rather than passed in.
     */
    private val interactor = RecordingsInteractor()

    private var recordings: List<RecordingWithContactDomainModel> = emptyList()
    private var searchText = ""
    private var dateRange: DateRange = DateRange.EmptyDateRange()

    val recordingListLiveData = MutableLiveData<List<RecordingWithContactDomainModel>>()
    val recordingLiveData = SingleLiveEvent<RecordingWithContactDomainModel>()
    val loading = MutableLiveData(false)
    val error = SingleLiveEvent<Unit>()
    val noContent = MutableLiveData<Boolean>()
    val searchNoResult = MutableLiveData(false)

    /**
     * The chosen date range as text, null while none is chosen.
     */
    val dateRangeLiveData = MutableLiveData<String?>(null)

    init {
        // The first load uses the empty range, so start and end are both null.
        refreshCdrs()
    }

    fun refreshCdrs() {
        viewModelScope.launch {
            loading.value = true
            // On failure the previous list is kept and still published, and the error event fires.
            when (val result = interactor.getRecordingList(dateRange.start, dateRange.end)) {
                is Result.Success -> recordings = result.data.orEmpty().sortedByDescending { it.startTimeMs }
                is Result.Failure -> error.value = Unit
            }
            publish()
            loading.value = false
        }
    }

    fun onCdrClick(recording: RecordingWithContactDomainModel) {
        recordingLiveData.value = recording
    }

    fun onDataRangeSelected(start: Long?, end: Long?) {
        setDateRange(DateRange.fromPickerValues(start, end))
    }

    fun onClearDateRangeClicked() {
        setDateRange(DateRange.EmptyDateRange())
    }

    fun onSearch(text: String) {
        // Trimmed, so a search of only spaces shows every recording.
        searchText = text.trim()
        publish()
    }

    private fun setDateRange(newRange: DateRange) {
        // Picking the same range again does not reload.
        if (!DateRange.isTheSame(dateRange, newRange)) {
            dateRange = newRange
            dateRangeLiveData.value = newRange.convertToText()
            refreshCdrs()
        }
    }

    private fun publish() {
        // Names match ignoring case; numbers match as a plain substring, with a missing number
        // never matching.
        val shown = if (searchText.isEmpty()) {
            recordings
        } else {
            recordings.filter {
                it.contact.contactName.contains(searchText, ignoreCase = true) ||
                    it.remoteNumber.orEmpty().contains(searchText)
            }
        }
        // The screen takes the list as a mutable one.
        recordingListLiveData.value = shown.toMutableList()
        // noContent looks at the unfiltered list; searchNoResult is true only when recordings
        // exist but the search hides them all, e.g. 5 loaded and 0 matching.
        noContent.value = recordings.isEmpty()
        searchNoResult.value = recordings.isNotEmpty() && shown.isEmpty()
    }
}
