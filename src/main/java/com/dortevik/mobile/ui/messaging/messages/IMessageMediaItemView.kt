package com.dortevik.mobile.ui.messaging.messages

import android.net.Uri
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType

/**
 * A message row with a media preview, as its presenter drives it.
 */
interface IMessageMediaItemView {

    fun show(mediaItemType: MediaItemType, uri: Uri)

    fun showPlaceholderPreview(mediaItemType: MediaItemType)

    fun showDefaultPlaceholder()

    fun setVideoButtonVisibility(isVisible: Boolean)
}
