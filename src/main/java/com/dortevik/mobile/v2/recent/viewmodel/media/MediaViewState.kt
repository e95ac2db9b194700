/*
 * Holds visibility flags and counts for four media categories. Each count defaults to 0, but every
 * visibility flag must be passed.
 */
package com.dortevik.mobile.v2.recent.viewmodel.media

import com.dortevik.mobile.viewmodelutils.ViewState

data class MediaViewState(
    val voicemailVisible: Boolean,
    val voicemailCount: Int = 0,
    val faxesVisible: Boolean,
    val faxesCount: Int = 0,
    val recordingVisible: Boolean,
    val recordsCount: Int = 0,
    val chatsVisible: Boolean,
    val chatsCount: Int = 0
) : ViewState
