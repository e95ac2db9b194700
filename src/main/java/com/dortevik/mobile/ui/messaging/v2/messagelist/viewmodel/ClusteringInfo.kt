package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

/**
 * How a message joins its neighbours in the list. "Prev" is the older message and "next" the
 * newer one. Messages form one bubble group when they are close in time and come from the same
 * number and the same sender; the date title is shown once per day.
 */
data class ClusteringInfo(
    val isClusteringAvailableWithPrevDay: Boolean,
    val isClusteringAvailableWithPrevTime: Boolean,
    val isClusteringAvailableWithNextTime: Boolean,
    val isClusteringAvailableWithPrevNumber: Boolean,
    val isClusteringAvailableWithNextNumber: Boolean,
    val isClusteringAvailableWithPrevSenderId: Boolean,
    val isClusteringAvailableWithNextSenderId: Boolean,
) {
    /**
     * The older message was sent the same day, so no date title is needed.
     */
    val isClusteredByPrevDay: Boolean
        get() = isClusteringAvailableWithPrevDay

    val isClusteredWithPrev: Boolean
        get() = isClusteringAvailableWithPrevTime && isClusteringAvailableWithPrevNumber &&
            isClusteringAvailableWithPrevSenderId

    val isClusteredWithNext: Boolean
        get() = isClusteringAvailableWithNextTime && isClusteringAvailableWithNextNumber &&
            isClusteringAvailableWithNextSenderId
}
