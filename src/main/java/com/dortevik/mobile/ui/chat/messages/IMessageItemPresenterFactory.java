package com.dortevik.mobile.ui.chat.messages;

/**
 * Gives each message row its own presenter.
 */
public interface IMessageItemPresenterFactory {

    IMessageItemPresenter create();
}
