package com.dortevik.mobile.v2.recent.view.calllog.data

/**
 * The rows of the recents list and, at the same index, the details each row opens.
 */
data class CalllogsData(
    val recentItems: List<RecentsItem>,
    val detailsItems: List<DetailsItem>
)
