/*
 * UI-side error values, produced from WebError by MultimediaHelper.getUiWebError.
 */
package com.dortevik.mobile.ui.chat.multimedia.web;

public enum UiWebError {
    UNABLE_CONNECTION,
    AIRPLANE_CONNECTION,
    NO_NETWORK_CONNECTION,
    INSUFFICIENT_STORAGE
}
