package com.dortevik.mobile.v2.recent.viewmodel.calllog

import com.dortevik.mobile.v2.recent.view.calllog.data.RecentsItem
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * [isLoadInProgress] is true while an older page of the call log is being fetched.
 */
data class CalllogViewState(
    val recentItems: List<RecentsItem>,
    val isLoadInProgress: Boolean
) : ViewState
