/*
 * Translates download errors, upload errors and composer media states into UI-level media errors.
 * Download errors become GetMediaError values, and composer states become AddMediaError values.
 * The extension in AttachmentVO can then turn an AddMediaError into an AttachmentError.
 */
package com.dortevik.mobile.ui.messaging.multimedia.presenter

import com.dortevik.android.asl.multimedia.web.errors.DownloadError
import com.dortevik.android.asl.multimedia.web.errors.UploadError
import com.dortevik.mobile.ui.messaging.multimedia.errors.AddMediaError
import com.dortevik.mobile.ui.messaging.multimedia.errors.GetMediaError

class MultimediaErrorExtractor : IMultimediaErrorExtractor {

    /**
     * Only two DownloadError values are mapped explicitly, and any other value yields
     * UNKNOWN_ERROR.
     */
    override fun extractMediaError(downloadError: DownloadError): GetMediaError {
        return when (downloadError) {
            DownloadError.ERROR_NULL_DATA -> GetMediaError.NULL_DATA
            DownloadError.ERROR_FAILED_TO_SAVE_FILE -> GetMediaError.FAILED_TO_CREATE_DIRECTORY_OR_FILE
            else -> GetMediaError.UNKNOWN_ERROR
        }
    }

    /**
     * Returns null for every upload error, so callers must handle a null result.
     */
    override fun extractMediaError(uploadError: UploadError): AddMediaError? {
        return null
    }

    /**
     * For example, SAVE_FILE_ERROR maps to FAILED_TO_CREATE_NEW_FILE, and any state not listed
     * falls through to NO_ERROR.
     */
    override fun extractMediaErrorFromComposerState(mediaState: ComposerMediaData.MediaState): AddMediaError {
        return when (mediaState) {
            ComposerMediaData.MediaState.UPLOAD_ERROR -> AddMediaError.UPLOAD
            ComposerMediaData.MediaState.COMPRESS_ERROR -> AddMediaError.COMPRESSION
            ComposerMediaData.MediaState.LARGE_FILE_ERROR -> AddMediaError.UNSUPPORTED_LARGE_FILE
            ComposerMediaData.MediaState.UNSUPPORTED_TYPE_ERROR -> AddMediaError.UNSUPPORTED_TYPE
            ComposerMediaData.MediaState.INVALID_FILE_DATA -> AddMediaError.INVALID_FILE_DATA
            ComposerMediaData.MediaState.SAVE_FILE_ERROR -> AddMediaError.FAILED_TO_CREATE_NEW_FILE
            else -> AddMediaError.NO_ERROR
        }
    }
}
