package com.dortevik.mobile.ui.messaging.multimedia.presenter;

/**
 * A presenter that knows whether its view is attached.
 */
public interface IPresenter {

    boolean isViewAvailable();
}
