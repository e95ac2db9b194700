package com.dortevik.android.asl.multimedia.web.results;

import com.dortevik.android.asl.multimedia.web.errors.UploadError;

/**
 * Result of uploading an attachment. The media id is set only once the metadata and every file
 * were uploaded.
 */
public class UploadResult extends BaseWebResult {
    private UploadError uploadError;
    private String mediaId;

    public UploadError getUploadError() {
        return uploadError;
    }

    public void setUploadError(UploadError uploadError) {
        this.uploadError = uploadError;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public boolean isSuccessful() {
        return isWebRequestSuccessful() && uploadError == null;
    }
}
