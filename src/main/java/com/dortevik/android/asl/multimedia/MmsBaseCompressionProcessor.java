/*
 * Adds JPEG encoding to the base processor for subclasses that re-encode bitmaps. compressBitmap
 * writes one JPEG at a given quality and records success or failure on the shared
 * CompressionResult. compressThumbnail uses it at top quality and publishes the bytes as a JPEG
 * result.
 */
package com.dortevik.android.asl.multimedia;

import android.graphics.Bitmap;

import com.dortevik.android.asl.multimedia.errors.CompressionError;
import com.dortevik.android.asl.multimedia.results.CompressionResult;
import com.dortevik.android.asl.utils.ASLog;

import java.io.ByteArrayOutputStream;

import javax.annotation.CheckReturnValue;

/**
 * Base class for MMS medias, which should be compressed before uploading to MMS endpoint
 */
abstract class MmsBaseCompressionProcessor extends MmsBaseProcessor {

    private static final String LOG_TAG = MmsBaseCompressionProcessor.class.getSimpleName() + ": ";

    /**
     * Returns the stream even when encoding fails, so callers must check the result. Success
     * clears the error, so a result reused across attempts drops an earlier attempt's error.
     */
    @CheckReturnValue
    ByteArrayOutputStream compressBitmap(Bitmap bitmap, int quality, CompressionResult result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            result.setError(null);
        } else {
            ASLog.e(LOG_TAG + "Failed to compress bitmap");
            result.setError(CompressionError.COMPRESSION_INTERNAL);
        }
        return out;
    }

    /**
     * Encodes at quality 100 with no byte-size check; callers shrink the bitmap's dimensions
     * first.
     */
    void compressThumbnail(Bitmap bitmap, CompressionResult result) {
        ByteArrayOutputStream compressData = compressBitmap(bitmap, IMmsMediaProcessor.MAX_QUALITY, result);
        if (result.isSuccessful()) {
            result.setResultSuccessful(compressData, MultimediaSupportMimetypes.Image.JPEG, true);
        }
    }
}
