/*
 * Builds thumbnails for video. The first frame is pulled with MediaMetadataRetriever, scaled down
 * so its longest side is at most 500 px, and encoded as a quality-100 JPEG through the shared base
 * class. The video itself is never re-encoded: any file above the byte limit ends with
 * MAX_SIZE_EXCEEDED, and no attributes are applied.
 */
package com.dortevik.android.asl.multimedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dortevik.android.asl.multimedia.errors.CompressionError;
import com.dortevik.android.asl.multimedia.results.CompressionResult;
import com.dortevik.android.asl.utils.ASLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

class MmsVideoProcessor extends MmsBaseCompressionProcessor {

    private static final String LOG_TAG = MmsVideoProcessor.class.getSimpleName() + ": ";

    @Override
    protected CompressionResult handleLargeFile(Uri uri, Context context) {
        CompressionResult result = new CompressionResult();
        result.setError(CompressionError.MAX_SIZE_EXCEEDED);
        return result;
    }

    @Override
    public CompressionResult prepareThumbnail(Uri uri, Context context) {
        ASLog.d(LOG_TAG + "prepareThumbnail for Uri " + uri);
        CompressionResult result = new CompressionResult();
        Bitmap frameBitmap = getFirstFrameBitmap(context, uri, result);
        if (result.isSuccessful()) {
            // Scaling runs only when no error was recorded. getFirstFrameBitmap can return a frame
            // yet still set an error if release fails, and then no thumbnail is made.
            Bitmap resultBitmap = getScaledBitmap(frameBitmap);
            compressThumbnail(resultBitmap, result);
        }
        return result;
    }

    private Bitmap getFirstFrameBitmap(Context context, Uri uri, CompressionResult result) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            metadataRetriever.setDataSource(context, uri);
            // Converts 0 seconds to microseconds, the unit getFrameAtTime takes; with
            // OPTION_CLOSEST this asks for the frame nearest the start.
            long time = TimeUnit.MICROSECONDS.convert(0, TimeUnit.SECONDS);
            bitmap = metadataRetriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
            if (bitmap == null) {
                result.setError(CompressionError.FAIL_READ_STREAM);
            }
        } catch (IllegalArgumentException exception) {
            ASLog.e(LOG_TAG + "Failed to get first frame. Uri is invalid", exception);
            result.setError(CompressionError.FAIL_OPEN_STREAM);
        } finally {
            try {
                // The retriever is released on every path; a failure here is logged and also marks
                // the result FAIL_OPEN_STREAM.
                metadataRetriever.release();
            } catch (IOException exception) {
                ASLog.e(LOG_TAG + "Failed to get first frame. Uri is invalid", exception);
                result.setError(CompressionError.FAIL_OPEN_STREAM);
            }
        }
        return bitmap;
    }

    private Bitmap getScaledBitmap(Bitmap frameBitmap) {
        Bitmap resultBitmap = frameBitmap;
        if (needScaleBitmap(frameBitmap)) {
            resultBitmap = scaleBitmap(frameBitmap);
        }
        return resultBitmap;
    }

    private boolean needScaleBitmap(Bitmap frameBitmap) {
        float longestSide = getLongestSize(frameBitmap);
        return longestSide > IMmsMediaProcessor.MAX_THUMB_LONGEST_SIZE_PX;
    }

    private float getLongestSize(Bitmap frameBitmap) {
        return Math.max(frameBitmap.getWidth(), frameBitmap.getHeight());
    }

    private Bitmap scaleBitmap(Bitmap frameBitmap) {
        float longestSide = getLongestSize(frameBitmap);
        // Example: 1920x1080 gives a scale of 3.84, so the width becomes 500 and the height
        // 1080/3.84 = 281.25, rounded to 281, keeping the aspect ratio. The false flag skips
        // bilinear filtering.
        float scale = longestSide / IMmsMediaProcessor.MAX_THUMB_LONGEST_SIZE_PX;
        int resultWidth = Math.round(frameBitmap.getWidth() / scale);
        int resultHeight = Math.round(frameBitmap.getHeight() / scale);
        return Bitmap.createScaledBitmap(frameBitmap, resultWidth, resultHeight, false);
    }

    @Override
    public void applyAttributes(Uri uri, Context context, File compressedFile) {
        // no attributes to apply for video
    }
}
