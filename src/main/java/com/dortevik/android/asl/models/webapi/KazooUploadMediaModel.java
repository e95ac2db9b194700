package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a media upload request: announces a media item (and its thumbnail, if any) for one of
 * the user's numbers, `{"data": {"localNumber", "postedBy", "media": {...}, "thumbnail": {...}}}`.
 * The server answers with the new item's id (KazooMediaData).
 */
public class KazooUploadMediaModel {

    @SerializedName("data")
    private Data data;

    public KazooUploadMediaModel() {
    }

    public KazooUploadMediaModel(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        @SerializedName("localNumber")
        private String localNumber;

        /** User name of the sender. */
        @SerializedName("postedBy")
        private String postedBy;

        @SerializedName("media")
        private MediaInfo media;

        @SerializedName("thumbnail")
        private MediaInfo thumbnail;

        public String getLocalNumber() {
            return localNumber;
        }

        public void setLocalNumber(String localNumber) {
            this.localNumber = localNumber;
        }

        public String getPostedBy() {
            return postedBy;
        }

        public void setPostedBy(String postedBy) {
            this.postedBy = postedBy;
        }

        public MediaInfo getMedia() {
            return media;
        }

        public void setMedia(MediaInfo media) {
            this.media = media;
        }

        public MediaInfo getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(MediaInfo thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * What a file to upload is: its type, extension and size in bytes.
     */
    public static class MediaInfo {

        @SerializedName("mimeType")
        private String mimeType;

        @SerializedName("extension")
        private String extension;

        @SerializedName("size")
        private long size;

        public MediaInfo() {
        }

        public MediaInfo(String mimeType, String extension, long size) {
            this.mimeType = mimeType;
            this.extension = extension;
            this.size = size;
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

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }
}
