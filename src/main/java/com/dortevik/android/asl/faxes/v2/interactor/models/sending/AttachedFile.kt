package com.dortevik.android.asl.faxes.v2.interactor.models.sending

/**
 * A file picked to be faxed: its display name, size in bytes, PDF page count, content uri and
 * why it can't be sent, if it can't.
 */
data class AttachedFile(
    val name: String,
    val size: Long,
    val pageCount: Int,
    val uri: String,
    val error: FaxFileError?
) {
    /** The size in bytes, as the send screen sums it. */
    val fileSize: Long
        get() = size

    /** The page count, as the cover page counts the pages of a fax. */
    val count: Int
        get() = pageCount

    enum class FaxFileError {
        NOT_READABLE,
        TOO_BIG,
        INCORRECT_FORMAT
    }
}
