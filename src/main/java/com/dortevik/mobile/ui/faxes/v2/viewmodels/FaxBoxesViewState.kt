/*
 * Immutable screen state for the fax boxes view: box list, selected box, refresh and send-fax
 * flags, fax number and date range.
 */
package com.dortevik.mobile.ui.faxes.v2.viewmodels

import com.dortevik.mobile.viewmodelutils.ViewState

data class FaxBoxesViewState(
    val isRefreshVisible: Boolean,
    val faxBoxes: List<FaxBoxesViewModel.FaxBoxVO>,
    val isSendFaxAvailable: Boolean,
    val currentFaxNumber: String?,
    val selectedFaxBox: FaxBoxesViewModel.FaxBoxVO?,
    val dateRange: String?
) : ViewState
