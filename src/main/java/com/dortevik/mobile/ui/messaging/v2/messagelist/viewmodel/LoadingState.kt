package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

/**
 * What the message list is loading: nothing, the whole thread again (pull to refresh), or the
 * next page of older messages.
 */
enum class LoadingState {
    NOT_LOADING,
    REFRESHING,
    LOADING_MORE,
}
