package com.dortevik.android.asl.managers;

import android.net.Uri;

import com.dortevik.android.asl.multimedia.web.errors.WebError;

/**
 * Delivers a message's media file (or its thumbnail) once it is available locally. Called on a
 * background thread.
 */
public interface GetMediaCallback {

    void onMediaReady(String mediaId, Uri mediaUri);

    void onMediaError(String mediaId, WebError error);
}
