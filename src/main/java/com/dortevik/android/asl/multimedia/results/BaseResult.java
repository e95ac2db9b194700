package com.dortevik.android.asl.multimedia.results;

/**
 * Base of the results of multimedia operations.
 */
public abstract class BaseResult {

    protected BaseResult() {
    }

    /**
     * Whether the operation succeeded.
     */
    public abstract boolean isSuccessful();
}
