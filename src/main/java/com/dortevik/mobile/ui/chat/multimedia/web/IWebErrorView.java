package com.dortevik.mobile.ui.chat.multimedia.web;

/**
 * Shows network and storage errors of chat media requests to the user.
 */
public interface IWebErrorView {

    void showError(UiWebError uiWebError);

    /**
     * Dismisses anything still shown; the view is not used afterwards.
     */
    void destroy();
}
