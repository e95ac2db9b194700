package com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel

import com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts.AddToSharedContactsError
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * The add to shared contacts screen: the name field's hint, error and helper text, the number
 * field (shown in ENTER_NUMBER mode) with its error, the numbers to pick from (SELECT_NUMBER
 * mode), and whether Add can be tapped or a request is running.
 */
data class AddToSharedContactsViewState(
    val nameLabelType: NameLabelType,
    val nameError: InputNameError?,
    val showNameHelperText: Boolean,
    val enterNumberError: AddToSharedContactsError?,
    val isNumberInputVisible: Boolean,
    val numbers: List<NumberVO>,
    val addEnabled: Boolean,
    val isProcessing: Boolean
) : ViewState
