package com.dortevik.android.asl.base.api

/**
 * State of a [Resource].
 */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
