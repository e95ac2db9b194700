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
    enum class FaxFileError {
        NOT_READABLE,
        TOO_BIG,
        INCORRECT_FORMAT
    }
}
