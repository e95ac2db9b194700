package com.dortevik.mobile.ui.messaging.multimedia.presenter;

import androidx.annotation.Nullable;

import com.dortevik.mobile.ui.messaging.multimedia.web.UiWebError;

/**
 * The network or storage error an entry failed with; null while there is none.
 */
public class WebErrorData {

    @Nullable
    private UiWebError mWebError;

    WebErrorData() {
    }

    WebErrorData(WebErrorData webErrorData) {
        mWebError = webErrorData.getWebError();
    }

    @Nullable
    UiWebError getWebError() {
        return mWebError;
    }

    void setWebError(@Nullable UiWebError webError) {
        mWebError = webError;
    }
}
