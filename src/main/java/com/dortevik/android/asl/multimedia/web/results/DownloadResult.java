/*
 * Carries the outcome of one download: the media type and id are fixed when it is built, and the
 * stream, the file details and any download error are set through setters afterwards. It succeeds
 * only when neither a web error nor a download error is set, so a web request that went through
 * can still fail with a DownloadError.
 */
package com.dortevik.android.asl.multimedia.web.results;

import com.dortevik.android.asl.multimedia.models.MediaDomainModel;
import com.dortevik.android.asl.multimedia.web.errors.DownloadError;

import java.io.InputStream;

/**
 * Result of downloading an attachment or its thumbnail: the stream to read, plus what is known
 * about the media and its thumbnail. The stream reads the live response; whoever takes it must
 * read and close it.
 */
public class DownloadResult extends BaseWebResult {
    private final MediaDomainModel.MediaType mediaType;
    private final String mediaId;
    /**
     * Checked together with the web error by isSuccessful; either one being set makes the result
     * fail.
     */
    private DownloadError error;
    private InputStream inputStream;
    /**
     * Details of the media file and of its thumbnail are kept apart, whichever of the two the
     * stream carries.
     */
    private MediaData mediaData;
    private MediaData thumbnailData;
    /**
     * False until set, as the boolean default.
     */
    private boolean thumbnailApplicable;

    public DownloadResult(MediaDomainModel.MediaType mediaType, String mediaId) {
        this.mediaType = mediaType;
        this.mediaId = mediaId;
    }

    public MediaDomainModel.MediaType getMediaType() {
        return mediaType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public DownloadError getError() {
        return error;
    }

    public void setError(DownloadError error) {
        this.error = error;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public MediaData getMediaData() {
        return mediaData;
    }

    public void setMediaData(MediaData mediaData) {
        this.mediaData = mediaData;
    }

    public MediaData getThumbnailData() {
        return thumbnailData;
    }

    public void setThumbnailData(MediaData thumbnailData) {
        this.thumbnailData = thumbnailData;
    }

    public boolean isThumbnailApplicable() {
        return thumbnailApplicable;
    }

    public void setThumbnailApplicable(boolean thumbnailApplicable) {
        this.thumbnailApplicable = thumbnailApplicable;
    }

    @Override
    public boolean isSuccessful() {
        // Example: no web error but ERROR_NULL_DATA gives false; both null gives true.
        return isWebRequestSuccessful() && error == null;
    }

    /**
     * Type, file extension and size in bytes of a media file.
     */
    public static class MediaData {
        private final String mimeType;
        private final String extension;
        /**
         * An int, unlike the long size in MediaDomainModel.Data, so a size taken from that model
         * has to be narrowed to fit.
         */
        private final int size;

        public MediaData(String mimeType, String extension, int size) {
            this.mimeType = mimeType;
            this.extension = extension;
            this.size = size;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getExtension() {
            return extension;
        }

        public int getSize() {
            return size;
        }
    }
}
