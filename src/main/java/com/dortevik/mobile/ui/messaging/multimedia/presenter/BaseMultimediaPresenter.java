package com.dortevik.mobile.ui.messaging.multimedia.presenter;

import com.dortevik.android.asl.multimedia.web.errors.WebError;
import com.dortevik.android.asl.utils.IThreadScheduler;
import com.dortevik.mobile.ui.messaging.multimedia.web.UiWebError;

/**
 * Base class for presenters, which make real work with multimedia.
 */
public abstract class BaseMultimediaPresenter implements IPresenter {

    private IThreadScheduler mThreadScheduler;
    protected IMultimediaErrorExtractor mMultimediaErrorExtractor;

    /**
     * Presenters reach the UI thread only through this scheduler.
     */
    public BaseMultimediaPresenter(IThreadScheduler threadScheduler, IMultimediaErrorExtractor multimediaErrorExtractor) {
        mThreadScheduler = threadScheduler;
        mMultimediaErrorExtractor = multimediaErrorExtractor;
    }

    /**
     * Runs code on UI.
     *
     * @param runnable interface which provides using variables from UI
     */
    protected void runOnUiThread(ViewRunnable runnable) {
        mThreadScheduler.runOnUiThread(runnable);
    }

    /**
     * Converts {@link WebError} to {@link UiWebError}.
     *
     * @param webError {@link WebError} error cause
     * @return converted {@link UiWebError}
     */
    protected UiWebError getUiWebError(WebError webError) {
        // Only these four errors have a UI counterpart. Any other WebError throws
        // IllegalArgumentException, and a null one throws NullPointerException.
        switch (webError) {
            case UNABLE_CONNECTION: return UiWebError.UNABLE_CONNECTION;
            case AIRPLANE_CONNECTION: return UiWebError.AIRPLANE_CONNECTION;
            case NO_NETWORK_CONNECTION: return UiWebError.NO_NETWORK_CONNECTION;
            case INSUFFICIENT_STORAGE: return UiWebError.INSUFFICIENT_STORAGE;
            default:
                throw new IllegalArgumentException("Incorrect converting WebError to UiWebError");
        }
    }
}
