/*
 * Models which box UI the threads screen gets: one box, several boxes with unread counts, or none.
 * from picks the case from the box list, the selection and the unread counts keyed by boxId.
 */
package com.dortevik.mobile.ui.messaging.v2.threads.viewmodel

import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel

sealed class BoxesState {
    data class SingleBox(
        val box: MessagingBoxDomainModel,
        val isVisible: Boolean = true,
    ) : BoxesState()

    data class Boxes(
        val boxes: List<MessagingBoxInfo>,
        val selectedBox: MessagingBoxDomainModel,
        val unreadCount: Int,
        val isVisible: Boolean = true,
    ) : BoxesState()

    object Unsupported : BoxesState()

    companion object {
        fun from(
            boxes: List<MessagingBoxDomainModel>?,
            selectedBox: MessagingBoxDomainModel?,
            unreadCounts: Map<String, Int>,
        ): BoxesState =
            if (selectedBox != null && !boxes.isNullOrEmpty()) {
                // Example: boxes a and b with counts {a=3} give infos a=3 and b=0, and unreadCount
                // 3. The total sums every map value, including ids that are not in the list.
                if (boxes.size > 1) {
                    Boxes(
                        boxes = boxes.map { MessagingBoxInfo(it, unreadCounts[it.boxId] ?: 0) },
                        selectedBox = selectedBox,
                        unreadCount = unreadCounts.values.sum(),
                        isVisible = false,
                    )
                } else {
                    // Wraps selectedBox, not the list's only element, and starts hidden like
                    // Boxes.
                    SingleBox(selectedBox, false)
                }
            } else {
                // Chosen when the selection is null or the list is null or empty.
                Unsupported
            }
    }
}
