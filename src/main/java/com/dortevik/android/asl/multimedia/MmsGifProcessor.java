package com.dortevik.android.asl.multimedia;

import android.content.Context;
import android.net.Uri;

import com.dortevik.android.asl.multimedia.errors.CompressionError;
import com.dortevik.android.asl.multimedia.results.CompressionResult;

/**
 * Fallback {@link IMmsMediaProcessor} for GIF's, which exceed limit:
 * <ul>
 *     <li>{@link MultimediaSupportMimetypes.Image#GIF} is not compressed.</li>
 * </ul>
 * All .gif's, which exceed limit causes {@link CompressionError#MAX_SIZE_EXCEEDED} error
 */
class MmsGifProcessor extends MmsImageProcessor {

    /**
     * Replaces the JPEG quality search, so an oversized GIF is rejected instead of re-encoded.
     * Thumbnails still come from MmsImageProcessor.
     */
    @Override
    protected CompressionResult handleLargeFile(Uri uri, Context context) {
        CompressionResult result = new CompressionResult();
        result.setError(CompressionError.MAX_SIZE_EXCEEDED);
        return result;
    }
}
