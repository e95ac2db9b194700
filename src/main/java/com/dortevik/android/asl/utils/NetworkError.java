package com.dortevik.android.asl.utils;

/**
 * Why a request could not reach the server, as shown to the user.
 */
public enum NetworkError {
    NO_ERROR,
    NO_NETWORK_CONNECTION_ERROR,
    AIRPLANE_CONNECTION_ERROR,
    UNABLE_CONNECTION_ERROR
}
