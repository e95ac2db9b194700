/*
 * Holds one phone number validation outcome: a validity flag and a string resource id for its
 * message, 0 meaning none; both can be changed after construction.
 */
package com.dortevik.android.asl.utils.validationstrategy;

import androidx.annotation.StringRes;

/**
 * Whether a number is valid and, when not, the message to show (0 when there is none).
 */
public class NumberValidationResult {

    private boolean mIsNumberValid;
    @StringRes
    private int mErrorStringResId;

    /**
     * Leaves the error id at 0, so hasError is false.
     */
    public NumberValidationResult(boolean isNumberValid) {
        this(isNumberValid, 0);
    }

    public NumberValidationResult(boolean isNumberValid, @StringRes int errorStringResId) {
        mIsNumberValid = isNumberValid;
        mErrorStringResId = errorStringResId;
    }

    public boolean isNumberValid() {
        return mIsNumberValid;
    }

    public void setIsNumberValid(boolean isNumberValid) {
        mIsNumberValid = isNumberValid;
    }

    /**
     * Checks only the id, not validity, so an invalid result can have no error.
     */
    public boolean hasError() {
        return mErrorStringResId != 0;
    }

    @StringRes
    public int getErrorStringResId() {
        return mErrorStringResId;
    }

    public void setErrorStringResId(@StringRes int errorStringResId) {
        mErrorStringResId = errorStringResId;
    }
}
