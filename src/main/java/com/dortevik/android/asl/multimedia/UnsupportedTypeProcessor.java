package com.dortevik.android.asl.multimedia;

import android.content.Context;
import android.net.Uri;

import com.dortevik.android.asl.multimedia.errors.CompressionError;
import com.dortevik.android.asl.multimedia.results.CompressionResult;

import java.io.File;

/**
 * {@link IMmsMediaProcessor} for media types that MMS cannot carry: every request fails with
 * {@link CompressionError#UNSUPPORTED_TYPE} and nothing is read.
 */
class UnsupportedTypeProcessor implements IMmsMediaProcessor {

    @Override
    public CompressionResult prepareMedia(Uri uri, Context context) {
        CompressionResult result = new CompressionResult();
        result.setError(CompressionError.UNSUPPORTED_TYPE);
        return result;
    }

    @Override
    public CompressionResult prepareThumbnail(Uri uri, Context context) {
        CompressionResult result = new CompressionResult();
        result.setError(CompressionError.UNSUPPORTED_TYPE);
        return result;
    }

    @Override
    public void applyAttributes(Uri uri, Context context, File compressedFile) {
        // nothing to apply to media that is never sent
    }
}
