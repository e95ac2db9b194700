package com.dortevik.mobile.ui.chat.messages;

import android.net.Uri;

import com.dortevik.mobile.ui.chat.multimedia.MediaItemType;

/**
 * The message row as its presenter sees it: the media preview and the video play button.
 */
public interface IMessageItemView {

    void show(MediaItemType mediaType, Uri uri);

    void showPlaceholderPreview(MediaItemType mediaType);

    void showDefaultPlaceholder();

    void setVideoButtonVisibility(boolean visible);
}
