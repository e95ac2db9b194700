/*
 * Holds the outcome of a compression: either an error or a successful output stream with its MIME
 * type and a flag saying whether the media was re-encoded. Success depends only on whether an
 * error is set, and close releases the held stream.
 */
package com.dortevik.android.asl.multimedia.results;

import com.dortevik.android.asl.multimedia.errors.CompressionError;
import com.dortevik.android.asl.network.StreamUtils;

import java.io.ByteArrayOutputStream;

public class CompressionResult extends BaseResult {

    private ByteArrayOutputStream mStream;
    private CompressionError mError;
    private String mMimetype;
    private boolean mIsReencoded;

    public CompressionResult() {
        super();
    }

    public void setError(CompressionError error) {
        mError = error;
    }

    /**
     * Clears any earlier error, so isSuccessful turns true after this call even if setError ran
     * before it.
     */
    public void setResultSuccessful(ByteArrayOutputStream stream, String mimetype, boolean isReencoded) {
        mStream = stream;
        mMimetype = mimetype;
        mIsReencoded = isReencoded;
        mError = null;
    }

    public ByteArrayOutputStream getStream() {
        return mStream;
    }

    @Override
    public boolean isSuccessful() {
        return mError == null;
    }

    public CompressionError getError() {
        return mError;
    }

    public String getMimetype() {
        return mMimetype;
    }

    public boolean isMediaReencoded() {
        return mIsReencoded;
    }

    public void close() {
        StreamUtils.closeOutputStream(mStream);
    }

}
