/*
 * Copies a content Uri's bytes unchanged into a CompressionResult when they fit the MMS size
 * limit, and hands larger inputs to the subclass's handleLargeFile. prepareMedia runs its steps in
 * order: MIME lookup, stream open, bounded read, then copy into the result. Each step records a
 * failure on the one shared result, which the next step checks before running. openInputStream is
 * package-private so subclasses reopen the Uri the same way.
 */
package com.dortevik.android.asl.multimedia;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dortevik.android.asl.multimedia.errors.CompressionError;
import com.dortevik.android.asl.multimedia.results.CompressionResult;
import com.dortevik.android.asl.network.StreamUtils;
import com.dortevik.android.asl.utils.ASLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

abstract class MmsBaseProcessor implements IMmsMediaProcessor {

    private static final String LOG_TAG = MmsBaseProcessor.class.getSimpleName() + ": ";

    @Override
    public final CompressionResult prepareMedia(Uri uri, Context context) {
        CompressionResult result = new CompressionResult();
        String mimetype = getMimetype(context, uri, result);
        if (!result.isSuccessful()) {
            return result;
        }
        InputStream inputStream = openInputStream(context, uri, result);
        if (result.isSuccessful()) {
            ReadBuffer buffer = new ReadBuffer();
            readInputStream(inputStream, buffer, result);
            if (result.isSuccessful()) {
                writeDataToResultStream(buffer, mimetype, result);
            }
        }
        // Runs whether or not the read succeeded, so this stream is closed before handleLargeFile
        // reopens the Uri.
        StreamUtils.closeInputStream(inputStream);
        if (result.getError() == CompressionError.MAX_SIZE_EXCEEDED) {
            return handleLargeFile(uri, context);
        }
        return result;
    }

    /**
     * A null stream from the resolver becomes FAIL_READ_STREAM and a missing target becomes
     * FAIL_OPEN_STREAM. Either way the possibly null stream is returned and the caller checks the
     * result.
     */
    InputStream openInputStream(Context context, Uri uri, CompressionResult result) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                result.setError(CompressionError.FAIL_READ_STREAM);
            }
        } catch (FileNotFoundException e) {
            ASLog.e(LOG_TAG + "The provided URI could not be opened.", e);
            result.setError(CompressionError.FAIL_OPEN_STREAM);
        }
        return inputStream;
    }

    private String getMimetype(Context context, Uri uri, CompressionResult result) {
        String mimetype = context.getContentResolver().getType(uri);
        // A null or empty type is reported as FAIL_OPEN_STREAM, so prepareMedia returns before
        // opening any stream.
        if (TextUtils.isEmpty(mimetype)) {
            result.setError(CompressionError.FAIL_OPEN_STREAM);
        }
        return mimetype;
    }

    private void readInputStream(InputStream inputStream, ReadBuffer buffer, CompressionResult result) {
        try {
            // Fill the buffer until it is full or the stream ends
            buffer.size = 0;
            int read;
            while (buffer.size < buffer.bytes.length
                    && (read = inputStream.read(buffer.bytes, buffer.size, buffer.bytes.length - buffer.size)) != -1) {
                buffer.size += read;
            }
            // A full buffer with at least one more byte left in the stream means the file is
            // larger than the limit.
            if (buffer.size == IMmsMediaProcessor.MAX_MEDIA_FILE_SIZE_BYTES
                    && inputStream.read() != -1) {
                // For a file of exactly 500000 bytes the probe read returns -1 and the data is
                // kept. At 500001 bytes it returns a byte, and this error sends prepareMedia to
                // handleLargeFile.
                result.setError(CompressionError.MAX_SIZE_EXCEEDED);
            }
        } catch (IOException e) {
            ASLog.e(LOG_TAG, e);
            result.setError(CompressionError.FAIL_READ_STREAM);
        }
    }

    private void writeDataToResultStream(ReadBuffer buffer, String mimetype, CompressionResult result) {
        // Copies only the filled bytes, not the whole array; passes false where the JPEG
        // re-encoding paths pass true.
        ByteArrayOutputStream compressData = new ByteArrayOutputStream(buffer.size);
        compressData.write(buffer.bytes, 0, buffer.size);
        result.setResultSuccessful(compressData, mimetype, false);
    }

    @Override
    public void applyAttributes(Uri uri, Context context, File compressedFile) {
        // do nothing by default
    }

    protected abstract CompressionResult handleLargeFile(Uri uri, Context context);

    /**
     * A fixed array of MAX_MEDIA_FILE_SIZE_BYTES bytes plus the count read into it, allocated once
     * per prepareMedia call.
     */
    private static class ReadBuffer {
        private final byte[] bytes = new byte[IMmsMediaProcessor.MAX_MEDIA_FILE_SIZE_BYTES];
        private int size;
    }
}
