package com.dortevik.mobile.ui.messaging.multimedia.presenter;

/**
 * A presenter task followed by a view task, both on the UI thread. The presenter task always
 * runs; the view task only while the view is attached.
 */
public abstract class UIRunnable extends ViewRunnable {

    private final IPresenter mPresenter;

    public UIRunnable(IPresenter presenter) {
        super(presenter);
        mPresenter = presenter;
    }

    @Override
    public void run() {
        executePresenterTask();
        if (mPresenter.isViewAvailable()) {
            executeViewTask();
        }
    }

    public abstract void executePresenterTask();
}
