package com.dortevik.mobile.v2.recent.viewmodel.recent

import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * [loading] is true while the call log is being refreshed.
 */
data class RecentViewState(val loading: Boolean) : ViewState
