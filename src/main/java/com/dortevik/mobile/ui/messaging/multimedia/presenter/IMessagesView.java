/*
 * Operations a presenter calls on the messaging screen: launching capture apps and viewers, adding
 * messages and scrolling, showing and updating composer attachments by media id, clearing input,
 * toggling sending, and showing or dismissing the attach sheet.
 */
package com.dortevik.mobile.ui.messaging.multimedia.presenter;

import android.net.Uri;

import com.dortevik.android.messaging.Message;
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType;
import com.dortevik.mobile.ui.messaging.multimedia.errors.AddMediaError;
import com.dortevik.mobile.ui.messaging.multimedia.web.UiWebError;

/**
 * Implements controlling different entities in view.
 */
public interface IMessagesView {

    void openCaptureApp(Uri mediaFileDestinationUri, MediaItemType mediaItemType);

    void startGalleryScanning(String mediaPath);

    void addNewMessages(Iterable<Message> messages);

    void scrollListToNewMessage(boolean scrollToTheBottom);

    void showAttachment(String mediaId, MediaItemType mediaItemType, Uri thumbnailUri, boolean removeButtonVisible);

    void showAttachmentThumbnail(String mediaId, MediaItemType mediaItemType, Uri thumbnailUri);

    void setAttachmentReady(String mediaId, boolean removeButtonVisible, MediaItemType mediaItemType);

    /**
     * Two overloads report an attachment failure, one for media errors and one for network errors
     * given as UiWebError.
     */
    void updateAttachmentError(String mediaId, AddMediaError error);

    void updateAttachmentError(String mediaId, UiWebError webError);

    void hideAttachment(String mediaId);

    void hideAttachmentEntirely();

    void clearMessageTextInput();

    void updateTitle();

    void enableSending(boolean enable);

    /**
     * The native viewer gets a parsed Uri and a MIME type. The custom viewer takes the media as a
     * string plus its item type and direction.
     */
    void openNativeViewer(Uri mediaUri, String mimetype);

    void openCustomViewer(String mediaUri, MediaItemType mediaItemType, boolean isIncoming);

    void showMediaError(AddMediaError error);

    void updateItemMediaId(String oldMediaId, String newMediaId);

    void showAttachBottomSheetDialog();

    void dismissAttachBottomSheetDialog();
}
