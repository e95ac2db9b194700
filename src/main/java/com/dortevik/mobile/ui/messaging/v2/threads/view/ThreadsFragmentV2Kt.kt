/*
 * Holds a file-private log tag, compiled into class ThreadsFragmentV2Kt.
 */
@file:JvmName("ThreadsFragmentV2Kt")

package com.dortevik.mobile.ui.messaging.v2.threads.view

private const val LOG_TAG = "ThreadsFragmentV2: "
