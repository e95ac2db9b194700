package com.dortevik.android.asl.multimedia;

import android.content.Context;
import android.net.Uri;

import com.dortevik.android.asl.multimedia.errors.CompressionError;
import com.dortevik.android.asl.multimedia.results.CompressionResult;

/**
 * Fallback {@link IMmsMediaProcessor} for documents, which exceed limit:
 * <ul>
 *     <li>{@link MultimediaSupportMimetypes.Text} types</li>
 *     <li>{@link MultimediaSupportMimetypes.Application} types</li>
 *     <li>{@link MultimediaSupportMimetypes.Audio} types</li>
 * </ul>
 * All documents, which exceed limit causes {@link CompressionError#MAX_SIZE_EXCEEDED} error
 */
class MmsDocumentProcessor extends MmsBaseProcessor {

    /**
     * Documents cannot be shrunk. Any file over the limit is rejected with MAX_SIZE_EXCEEDED and
     * carries no data.
     */
    @Override
    protected CompressionResult handleLargeFile(Uri uri, Context context) {
        CompressionResult result = new CompressionResult();
        result.setError(CompressionError.MAX_SIZE_EXCEEDED);
        return result;
    }

    /**
     * Documents have no thumbnail, so callers get THUMBNAIL_NOT_APPLICABLE instead of a read
     * error.
     */
    @Override
    public CompressionResult prepareThumbnail(Uri uri, Context context) {
        CompressionResult result = new CompressionResult();
        result.setError(CompressionError.THUMBNAIL_NOT_APPLICABLE);
        return result;
    }
}
