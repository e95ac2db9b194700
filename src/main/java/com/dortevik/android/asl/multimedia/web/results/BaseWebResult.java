package com.dortevik.android.asl.multimedia.web.results;

import com.dortevik.android.asl.multimedia.results.BaseResult;
import com.dortevik.android.asl.multimedia.web.errors.WebError;

/**
 * Result of a multimedia web operation. The web request succeeded when no {@link WebError} was
 * set; subclasses add their own errors on top.
 */
public abstract class BaseWebResult extends BaseResult {
    private WebError webError;

    public WebError getWebError() {
        return webError;
    }

    public void setWebError(WebError webError) {
        this.webError = webError;
    }

    public boolean isWebRequestSuccessful() {
        return webError == null;
    }

    @Override
    public boolean isSuccessful() {
        return isWebRequestSuccessful();
    }
}
