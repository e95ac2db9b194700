package com.dortevik.mobile.ui.faxes.v2.sending.coverpage

/**
 * What the user writes on the cover page: the message and the footnote printed at its bottom,
 * and the page count of the whole fax, cover page included, set just before the page is drawn.
 */
data class CoverPageNotes(
    var notes: String = "",
    var footNotes: String = "",
    var pages: Int = 1
)
