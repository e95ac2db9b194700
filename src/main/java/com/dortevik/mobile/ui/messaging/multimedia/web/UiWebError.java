/*
 * Enumerates four error conditions: three connection failures and insufficient storage.
 */
package com.dortevik.mobile.ui.messaging.multimedia.web;

public enum UiWebError {
    UNABLE_CONNECTION,
    AIRPLANE_CONNECTION,
    NO_NETWORK_CONNECTION,
    INSUFFICIENT_STORAGE
}
