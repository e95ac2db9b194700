package com.dortevik.mobile.ui.messaging.multimedia.presenter

import com.dortevik.android.asl.multimedia.web.errors.DownloadError
import com.dortevik.android.asl.multimedia.web.errors.UploadError
import com.dortevik.mobile.ui.messaging.multimedia.errors.AddMediaError
import com.dortevik.mobile.ui.messaging.multimedia.errors.GetMediaError

/**
 * Turns media failures of the messaging layer into the errors the messages screen shows.
 */
interface IMultimediaErrorExtractor {

    fun extractMediaError(downloadError: DownloadError): GetMediaError

    /**
     * Null when the upload error has nothing to show.
     */
    fun extractMediaError(uploadError: UploadError): AddMediaError?

    fun extractMediaErrorFromComposerState(mediaState: ComposerMediaData.MediaState): AddMediaError
}
