/*
 * Package-private contract for the store of attachments in the message composer. Callers add
 * entries by id, read them back, and remove one, several or all at a time. They can also change
 * one entry's id, state, URIs or web error. The update methods return whether an entry with the
 * given id was found.
 */
package com.dortevik.mobile.ui.messaging.multimedia.presenter;

import android.net.Uri;

import com.dortevik.mobile.ui.messaging.multimedia.web.UiWebError;

import java.util.List;

interface IComposerMediaKeeper {
    void addMedia(String mediaId, ComposerMediaData.MediaState mediaState, String mimetype);

    List<ComposerMediaData> getMediaData();

    ComposerMediaData getMediaData(String mediaId);

    void removeMedia(String mediaId);

    void removeMedia(List<String> mediaIds);

    void removeAllMedia();

    boolean updateMediaId(String oldMediaId, String newMediaId);

    boolean updateMediaState(String mediaId, ComposerMediaData.MediaState newState);

    boolean updateMediaDataWithThumbnailUri(String mediaId, ComposerMediaData.MediaState newState, Uri thumbnailUri);

    boolean updateMediaDataWithFullMediaUri(String mediaId, ComposerMediaData.MediaState compressed, Uri compressedUri);

    List<String> getMediaIds(ComposerMediaData.MediaState state);

    boolean isEmpty();

    boolean isMediaUploaded();

    boolean updateWebError(String mediaId, UiWebError webError);
}
