package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * A messaging media item as the server describes it, from `messaging/s3_media/{media_id}`:
 * `{"data": {"mediaId", "media": {...}, "thumbnail": {...}}}`. The same item objects are listed in
 * the media of scheduled messages.
 */
public class KazooDownloadMediaData {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        @SerializedName("mediaId")
        private String mediaId;

        @SerializedName("media")
        private Media media;

        @SerializedName("thumbnail")
        private Media thumbnail;

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        public Media getMedia() {
            return media;
        }

        public void setMedia(Media media) {
            this.media = media;
        }

        public Media getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(Media thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * One file of a media item: where to download it and what it is.
     */
    public static class Media {

        @SerializedName("url")
        private String url;

        @SerializedName("mimeType")
        private String mimeType;

        @SerializedName("extension")
        private String extension;

        /** Size in bytes; 0 when unknown. */
        @SerializedName("size")
        private Long size = 0L;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public Long getSize() {
            return size != null ? size : 0L;
        }

        public void setSize(Long size) {
            this.size = size;
        }
    }
}
