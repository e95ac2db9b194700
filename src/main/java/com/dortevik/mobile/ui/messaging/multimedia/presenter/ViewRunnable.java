package com.dortevik.mobile.ui.messaging.multimedia.presenter;

/**
 * A task for the view, run on the UI thread only while the presenter's view is attached; a view
 * detached meanwhile is not touched.
 */
public abstract class ViewRunnable implements Runnable {

    private final IPresenter mPresenter;

    public ViewRunnable(IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void run() {
        if (mPresenter.isViewAvailable()) {
            executeViewTask();
        }
    }

    public abstract void executeViewTask();
}
