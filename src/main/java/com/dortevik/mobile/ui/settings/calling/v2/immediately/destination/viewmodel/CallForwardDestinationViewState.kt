package com.dortevik.mobile.ui.settings.calling.v2.immediately.destination.viewmodel

import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * Where forwarded calls go now, and the name shown for it: the extension's name, or the number
 * itself for an outside number or an extension without a known name. Both null until loaded.
 */
data class CallForwardDestinationViewState(
    val callForwardType: CallForwardDomainModel.CallForwardType? = null,
    val contactName: String? = null
) : ViewState
