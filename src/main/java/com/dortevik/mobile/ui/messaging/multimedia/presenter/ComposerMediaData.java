/*
 * Mutable record of one composer attachment: its id, processing state, MIME type, thumbnail and
 * full media URIs, and the web error kept by WebErrorData. Setters are package-private, so only
 * this package changes an entry, and the copy constructor hands out snapshots.
 */
package com.dortevik.mobile.ui.messaging.multimedia.presenter;

import android.net.Uri;

/**
 * Media data entry for making sync between composed multimedia data in model and view.
 * You shouldn't use method setters in {@link IMessagesView}.
 */
public class ComposerMediaData extends WebErrorData {
    /**
     * Progress and failure states an attachment can be in; WEB_ERROR is the state
     * ComposerMediaKeeper sets together with a stored web error.
     */
    public enum MediaState {
        STARTED,
        THUMBNAIL_READY,
        COMPRESSED,
        UPLOADED,
        COMPRESS_ERROR,
        UPLOAD_ERROR,
        LARGE_FILE_ERROR,
        UNSUPPORTED_TYPE_ERROR,
        INVALID_FILE_DATA,
        SAVE_FILE_ERROR,
        WEB_ERROR
    }

    private String mId;
    private Uri mThumbnailUri;
    private Uri mFullMediaUri;
    private MediaState mState;
    private String mMimetype;

    /**
     * Both URIs start null until the keeper records a thumbnail or full media URI.
     */
    ComposerMediaData(String id, MediaState state, String mimetype) {
        this.mId = id;
        this.mState = state;
        this.mMimetype = mimetype;
    }

    /**
     * Copies every field, including the superclass data; the Uri references are shared, and Uri
     * objects are immutable.
     */
    ComposerMediaData(ComposerMediaData composerMediaData) {
        super(composerMediaData);
        mId = composerMediaData.getId();
        mState = composerMediaData.getState();
        mThumbnailUri = composerMediaData.getThumbnailUri();
        mFullMediaUri = composerMediaData.getFullMediaUri();
        mMimetype = composerMediaData.getMimetype();
    }

    void setId(String id) {
        mId = id;
    }

    void setThumbnailUri(Uri thumbnailUri) {
        mThumbnailUri = thumbnailUri;
    }

    void setFullMediaUri(Uri fullMediaUri) {
        mFullMediaUri = fullMediaUri;
    }

    void setState(MediaState state) {
        mState = state;
    }

    String getId() {
        return mId;
    }

    Uri getThumbnailUri() {
        return mThumbnailUri;
    }

    Uri getFullMediaUri() {
        return mFullMediaUri;
    }

    MediaState getState() {
        return mState;
    }

    public String getMimetype() {
        return mMimetype;
    }
}
