package com.dortevik.mobile.ui.messaging.v2.scheduledthreads.view

import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * The scheduled-messages list: one row per recipient set, and whether a refresh is running.
 */
data class ScheduleMessagingViewState(
    val isRefreshing: Boolean,
    val data: List<CampaignItemDataVO>
) : ViewState
