package com.dortevik.android.asl.multimedia;

import android.content.Context;
import android.net.Uri;

import com.dortevik.android.asl.multimedia.results.CompressionResult;

import java.io.File;

/**
 * Interface of MMS media processor for {@link MmsProcessorFactory}
 */
public interface IMmsMediaProcessor {

    /**
     * Minimum quality value for JPEG image compression.
     */
    int MIN_QUALITY = 0;

    /**
     * Maximum quality value for JPEG image compression.
     */
    int MAX_QUALITY = 100;

    /**
     * Max size of media for MMS. Use as maximum size in bytes.
     */
    int MAX_MEDIA_FILE_SIZE_BYTES = 500000;

    /**
     * Max size of media thumbnail for MMS in pixels.
     */
    int MAX_THUMB_LONGEST_SIZE_PX = 500;

    /**
     * Compresses incoming (media) {@link Uri} to fit on MMS constraints
     * @param uri media {@link Uri}
     * @param context application {@link Context} for getting {@link android.content.ContentResolver} and other stuff
     * @return compressed result
     */
    CompressionResult prepareMedia(Uri uri, Context context);

    /**
     * Compresses (media) {@link Uri} to fit on MMS constraints to acquire thumbnail
     * @param uri media's {@link Uri}
     * @param context application {@link Context} for getting {@link android.content.ContentResolver} and other stuff
     * @return compressed result
     */
    CompressionResult prepareThumbnail(Uri uri, Context context);

    /**
     * Applied additional attributes to compressed file
     * @param uri original attachment Uri
     * @param context application {@link Context} for getting {@link android.content.ContentResolver} and other stuff
     * @param compressedFile compressed file
     */
    void applyAttributes(Uri uri, Context context, File compressedFile);
}
