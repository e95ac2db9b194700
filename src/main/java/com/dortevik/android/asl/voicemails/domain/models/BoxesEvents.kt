package com.dortevik.android.asl.voicemails.domain.models

/**
 * Changes of the user's voicemail boxes.
 */
sealed class BoxesEvents {
    /** The boxes as just loaded, with their unheard counts. */
    data class NewBoxes(val boxes: List<VmBoxesDomainModel>) : BoxesEvents()

    /** Boxes that were there before the last load and are gone now. */
    data class BoxesWereRemoved(val removedBoxes: List<VmBoxesDomainModel>) : BoxesEvents()

    /** These voicemails are hidden while their deletion can still be undone. */
    data class PrepareForDelete(val voicemailsIds: List<String>) : BoxesEvents()

    object UndoDelete : BoxesEvents()
}
