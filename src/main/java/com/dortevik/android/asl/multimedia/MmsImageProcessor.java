/*
 * Turns images into MMS-ready JPEGs. Oversized images are decoded at full size and re-encoded in a
 * binary search over JPEG quality that keeps the best attempt under the byte limit. Thumbnails use
 * two decodes: first bounds only, to choose a power-of-two sample size, then a downsampled RGB_565
 * decode encoded at quality 100. applyAttributes copies the source's EXIF orientation onto the
 * written file, since Bitmap.compress writes no EXIF data.
 */
package com.dortevik.android.asl.multimedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.dortevik.android.asl.multimedia.errors.CompressionError;
import com.dortevik.android.asl.multimedia.results.CompressionResult;
import com.dortevik.android.asl.network.StreamUtils;
import com.dortevik.android.asl.utils.ASLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.CheckReturnValue;

/**
 * Fallback {@link IMmsMediaProcessor} for {@link MultimediaSupportMimetypes.Image},
 * which exceed limit. Large images are re-encoded as JPEG with decreasing quality.
 */
class MmsImageProcessor extends MmsBaseCompressionProcessor {

    private static final String LOG_TAG = MmsImageProcessor.class.getSimpleName() + ": ";

    /**
     * Caps the quality search; five halvings of the 0 to 100 range leave a gap of about 3 quality
     * steps between the last values tried.
     */
    private static final int MAX_COMPRESSION_ITERATIONS = 5;

    @Override
    public CompressionResult prepareThumbnail(Uri uri, Context context) {
        ASLog.d(LOG_TAG + "prepareThumbnail for Uri " + uri);
        CompressionResult result = new CompressionResult();
        // Only dimensions are decoded here. The same options object then carries outWidth and
        // outHeight into decodeBitmap, which reopens the Uri for the pixel decode.
        BitmapFactory.Options boundsOptions = decodeBoundsOptions(context, uri, result);
        if (result.isSuccessful()) {
            Bitmap bitmap = decodeBitmap(context, boundsOptions, uri, result);
            if (result.isSuccessful()) {
                compressThumbnail(bitmap, result);
            }
        }
        return result;
    }

    @Override
    protected CompressionResult handleLargeFile(Uri uri, Context context) {
        ASLog.d(LOG_TAG + "prepareMedia for Uri " + uri);
        CompressionResult result = new CompressionResult();
        // Null options decode the whole image at full resolution with default settings, so every
        // quality attempt below re-encodes this same full-size bitmap.
        Bitmap bitmap = decodeStreamWithOptions(context, null, uri, result);
        if (!result.isSuccessful()) {
            return result;
        }
        int iterationCount = 0, min = IMmsMediaProcessor.MIN_QUALITY, max = IMmsMediaProcessor.MAX_QUALITY;
        ByteArrayOutputStream out = null;
        int delta;
        // Binary search: a fitting attempt raises min and becomes the kept output, and a too-large
        // one lowers max. From 0 and 100: 50 fits, 75 is too large, 62 fits, 68 is too large, and
        // 65 is tried last. The kept output is the highest quality that fitted.
        do {
            ++iterationCount;
            int quality = calculateNextPossibleQuality(min, max);
            ASLog.d(LOG_TAG + "Iteration number " + iterationCount + ": Set quality to " + quality);
            ByteArrayOutputStream tempOut = compressBitmap(bitmap, quality, result);
            if (result.isSuccessful()) {
                final int fileSizeInBytes = tempOut.toByteArray().length;
                printFileSizeInKB(fileSizeInBytes);
                // Positive delta means strictly under 500000 bytes, so an output of exactly 500000
                // bytes counts as too large.
                delta = IMmsMediaProcessor.MAX_MEDIA_FILE_SIZE_BYTES - (fileSizeInBytes);
                ASLog.d(LOG_TAG + "delta " + delta);
                if (delta > 0) {
                    StreamUtils.closeOutputStream(out);
                    out = tempOut;
                    min = quality;
                    // continue inside a do-while still goes through the iteration check, so the
                    // cap applies to fitting attempts too.
                    continue;
                } else {
                    // If no quality fits within the five tries, the returned result carries this
                    // error. A later successful encode clears it again inside compressBitmap.
                    result.setError(CompressionError.MAX_SIZE_EXCEEDED);
                    StreamUtils.closeOutputStream(tempOut);
                    max = quality;
                }
            } else {
                // An encoder failure ends the search at once, leaving its error on the result.
                break;
            }
        } while (iterationCount < MAX_COMPRESSION_ITERATIONS);
        // out is null exactly when no attempt fitted, and then the result keeps its error.
        if (out != null) {
            ASLog.d(LOG_TAG + "size of compression result file is " + out.toByteArray().length / 1024);
            result.setResultSuccessful(out, MultimediaSupportMimetypes.Image.JPEG, true);
        }
        return result;
    }

    @NonNull
    @CheckReturnValue
    private BitmapFactory.Options decodeBoundsOptions(Context context, Uri uri, CompressionResult result) {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        // With this flag, decodeStream only fills outWidth and outHeight and returns null without
        // allocating pixels.
        boundsOptions.inJustDecodeBounds = true;
        decodeStreamWithOptions(context, boundsOptions, uri, result);
        return boundsOptions;
    }

    @Nullable
    private Bitmap decodeBitmap(Context context, BitmapFactory.Options boundsOptions, Uri uri, CompressionResult result) {
        // Order matters: the sample size must be computed while the options still hold the first
        // pass's bounds, before the flag is cleared. RGB_565 stores two bytes per pixel instead of
        // four.
        boundsOptions.inSampleSize = calculateInSampleSize(boundsOptions);
        boundsOptions.inJustDecodeBounds = false;
        boundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        return decodeStreamWithOptions(context, boundsOptions, uri, result);
    }

    private void printFileSizeInKB(int fileSizeInBytes) {
        long size = fileSizeInBytes / 1024;
        ASLog.d(LOG_TAG + "file size is " + size + " kb");
    }

    @Nullable
    @CheckReturnValue
    private Bitmap decodeStreamWithOptions(Context context, BitmapFactory.Options boundsOptions, Uri uri, CompressionResult result) {
        InputStream inputStream = openInputStream(context, uri, result);
        Bitmap bitmap = null;
        if (result.isSuccessful()) {
            bitmap = BitmapFactory.decodeStream(inputStream, null, boundsOptions);
            // A null bitmap is expected when only bounds are decoded, so it counts as an error
            // only for a pixel decode.
            if (bitmap == null && (boundsOptions == null || !boundsOptions.inJustDecodeBounds)) {
                result.setError(CompressionError.FAIL_READ_STREAM);
            }
        }
        StreamUtils.closeInputStream(inputStream);
        return bitmap;
    }

    /**
     * Example: 4000x3000 gives a longest side of 4000 and a half side of 2000. 2000/1 and 2000/2
     * exceed 500, but 2000/4 does not, so the sample size is 4 and the decoded longest side is
     * about 1000. Images of 500 px or less keep 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        ASLog.d(LOG_TAG + "height " + height);
        ASLog.d(LOG_TAG + "width " + width);
        int inSampleSize = 1;
        int longestSide = Math.max(height, width);
        if (longestSide > IMmsMediaProcessor.MAX_THUMB_LONGEST_SIZE_PX) {
            final int halfSide = longestSide / 2;
            // Calculate the largest power-of-2 inSampleSize for which half of the
            // longest side still exceeds the thumbnail size limit.
            while ((halfSide / inSampleSize) > IMmsMediaProcessor.MAX_THUMB_LONGEST_SIZE_PX) {
                inSampleSize *= 2;
            }
        }
        ASLog.d(LOG_TAG + "inSampleSize " + inSampleSize);

        return inSampleSize;
    }

    /**
     * Midpoint rounded down by integer division; for example, min 62 and max 75 give 62 + 13/2 =
     * 68.
     */
    private int calculateNextPossibleQuality(int min, int max) {
        return min + (max - min) / 2;
    }

    /**
     * Reads the EXIF orientation from a fresh stream on the original Uri. On IOException it logs
     * and falls back to ORIENTATION_NORMAL.
     */
    private int getMediaOrientation(Uri uri, Context context) {
        InputStream inputStream = null;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            ExifInterface exifInterface = new ExifInterface(inputStream);
            orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
        } catch (IOException e) {
            ASLog.e(LOG_TAG + "Failed to get media orientation", e);
        } finally {
            StreamUtils.closeInputStream(inputStream);
        }
        return orientation;
    }

    @Override
    public void applyAttributes(Uri uri, Context context, File compressedFile) {
        try {
            // Opens the already-written compressed file and writes the source's orientation tag
            // into it. Any IOException is only logged, not reported to the caller.
            ExifInterface exifInterface = new ExifInterface(compressedFile.getAbsolutePath());
            int orientation = getMediaOrientation(uri, context);
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exifInterface.saveAttributes();
        } catch (IOException e) {
            ASLog.e(LOG_TAG + "Failed to apply attributes", e);
        }
    }
}
