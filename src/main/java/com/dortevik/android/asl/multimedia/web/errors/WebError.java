/*
 * Four failure kinds: connection, airplane mode, missing network, insufficient storage.
 */
package com.dortevik.android.asl.multimedia.web.errors;

public enum WebError {
    UNABLE_CONNECTION,
    AIRPLANE_CONNECTION,
    NO_NETWORK_CONNECTION,
    INSUFFICIENT_STORAGE
}
