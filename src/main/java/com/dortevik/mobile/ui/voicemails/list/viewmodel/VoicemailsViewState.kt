package com.dortevik.mobile.ui.voicemails.list.viewmodel

import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * A voicemail list as shown: its voicemails (without those waiting for their deletion to be
 * final), the selected ones, whether a page is loading or more can be loaded, and whether the
 * list has loaded at all.
 */
data class VoicemailsViewState(
    val voicemails: List<VoicemailVO> = emptyList(),
    val selectedIds: Set<String> = emptySet(),
    val isLoading: Boolean = false,
    val hasMore: Boolean = false,
    val isLoaded: Boolean = false
) : ViewState {
    val selectedVoicemails: List<VoicemailVO>
        get() = voicemails.filter { it.id in selectedIds }

    val isEmpty: Boolean
        get() = isLoaded && voicemails.isEmpty()
}
