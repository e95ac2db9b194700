package com.dortevik.android.asl.messagingboxes.models

import com.dortevik.android.asl.models.DidsWithStatus

/**
 * The user's SMS boxes and the status of reading them; boxes is null until they are read.
 */
data class MessagingBoxesState(
    val didStatus: DidsWithStatus.DidStatus,
    val boxes: List<MessagingBoxDomainModel>?
)
