package com.dortevik.android.asl.executor;

/**
 * Outcome of a queued job, filled in by the job body and carried by the event posted when the job
 * finishes. A fresh result reports neither success nor an I/O error, with error code 0.
 *
 * @param <T> type of the optional payload
 */
public class JobResult<T> {

    private boolean mSuccess;
    private boolean mIoError;
    private int mErrorCode;
    private String mErrorMessage;
    private String mErrorCause;
    private T mData;

    public JobResult() {
    }

    public JobResult(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * Same value as isSuccess, so Kotlin callers can use the property name success.
     */
    public boolean getSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    /**
     * True when the job failed on the connection rather than with a server answer.
     */
    public boolean isIoError() {
        return mIoError;
    }

    public void setIoError(boolean ioError) {
        mIoError = ioError;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorCause() {
        return mErrorCause;
    }

    public void setErrorCause(String errorCause) {
        mErrorCause = errorCause;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }

    @Override
    public String toString() {
        return "JobResult{success=" + mSuccess + ", ioError=" + mIoError + ", errorCode=" + mErrorCode
                + ", errorMessage=" + mErrorMessage + ", errorCause=" + mErrorCause + '}';
    }
}
