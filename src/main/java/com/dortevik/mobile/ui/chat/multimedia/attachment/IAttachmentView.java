package com.dortevik.mobile.ui.chat.multimedia.attachment;

import android.net.Uri;

import com.dortevik.mobile.ui.chat.multimedia.MediaItemType;

/**
 * The attachment preview above the chat composer.
 */
public interface IAttachmentView {

    /**
     * Taps on the preview and on its cancel button.
     */
    interface AttachmentListener {
        void onCancelAttachmentMedia();

        void onOpenAttachmentMedia();
    }

    void addListener(AttachmentListener listener);

    void removeListener(AttachmentListener listener);

    /**
     * Shows the placeholder of the media type.
     */
    void show(MediaItemType mediaItemType);

    /**
     * Shows the thumbnail, with the placeholder of the media type until it is loaded.
     */
    void show(MediaItemType mediaItemType, Uri thumbnailUri);

    void hide();

    void showProgressBar();

    void hideProgressBar();

    /**
     * Shows the buttons that belong to the media type, such as play for a video.
     */
    void showMediaSpecificButtons(MediaItemType mediaItemType);

    /**
     * A clickable preview opens the media when tapped.
     */
    void setAttachmentClickable(boolean clickable);
}
