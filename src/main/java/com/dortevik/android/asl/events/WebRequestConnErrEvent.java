package com.dortevik.android.asl.events;

import com.dortevik.android.asl.utils.NetworkError;

/**
 * A web request failed for lack of a usable connection; networkError says why.
 */
public class WebRequestConnErrEvent {

    private final NetworkError mNetworkError;

    public WebRequestConnErrEvent(NetworkError networkError) {
        mNetworkError = networkError;
    }

    public NetworkError getNetworkError() {
        return mNetworkError;
    }
}
