/*
 * Callback contract for opening or cancelling an attachment, identified by its media id.
 */
package com.dortevik.mobile.ui.messaging.multimedia.attachment

interface AttachmentListener {
    fun onOpenAttachmentMedia(mediaId: String, error: AttachmentError)
    fun onCancelAttachmentMedia(mediaId: String)
}
