package com.dortevik.android.asl.managers;

import android.net.Uri;

import com.dortevik.android.asl.multimedia.errors.CompressionError;
import com.dortevik.android.asl.multimedia.web.errors.UploadError;
import com.dortevik.android.asl.multimedia.web.errors.WebError;
import com.dortevik.android.messaging.MessageMedia;

/**
 * Progress of a media file added to a message: its thumbnail, the compressed file, and the upload
 * that gives it its server id. Called on a background thread.
 */
public interface AddMediaCallback {

    void mediaThumbnailReady(String id, Uri thumbnailUri);

    void mediaCompressed(MessageMedia messageMedia);

    void mediaCompressError(String id, CompressionError compressionError);

    void mediaUploaded(String localId, String serverId);

    void mediaUploadError(String id, UploadError uploadError);

    void mediaUploadError(String id, WebError webError);
}
