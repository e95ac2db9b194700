/*
 * Describes one media attachment as an id plus two Data records, one for the full media and one
 * for its thumbnail, each giving a file URI, MIME type, extension and size. Only the file URI
 * inside Data can change after construction.
 */
package com.dortevik.android.messaging;

public final class MessageMedia {

    public enum Type {MEDIA, THUMBNAIL}

    private final String mId;
    private final Data mMediaData;
    private final Data mThumbnailData;

    public MessageMedia(final String id, final Data mediaData, final Data thumbnailData) {
        mId = id;
        mMediaData = mediaData;
        mThumbnailData = thumbnailData;
    }

    public final String getId() {
        return mId;
    }

    public final Data getMedia() {
        return mMediaData;
    }

    public final Data getThumbnail() {
        return mThumbnailData;
    }

    /**
     * Any type other than MEDIA, null included, returns the thumbnail record.
     */
    public final Data getMedia(final Type type) {
        return type == Type.MEDIA ? getMedia() : getThumbnail();
    }

    public static final class Data {

        private final String mMimeType;
        private final String mExtension;
        private final long mSize;
        /**
         * The one non-final field, replaced by setFileUri; the other Data values stay fixed from
         * construction.
         */
        private String mFileUri;

        public Data(final String fileUri, final String mimeType, final String extension, final long size) {
            mFileUri = fileUri;
            mMimeType = mimeType;
            mExtension = extension;
            mSize = size;
        }

        public void setFileUri(final String fileUri) {
            mFileUri = fileUri;
        }

        public String getFileUri() {
            return mFileUri;
        }

        public String getMimeType() {
            return mMimeType;
        }

        public String getExtension() {
            return mExtension;
        }

        public long getSize() {
            return mSize;
        }

    }

}
