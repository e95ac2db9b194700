package com.dortevik.mobile.ui.chat.messages

import kotlinx.coroutines.MainScope

/**
 * The presenters of one list share a main-thread scope, so thumbnail results are applied on the
 * main thread.
 */
class MessageItemPresenterFactory : IMessageItemPresenterFactory {

    private val coroutineScope = MainScope()

    override fun create(): IMessageItemPresenter = MessageItemPresenter(coroutineScope)
}
