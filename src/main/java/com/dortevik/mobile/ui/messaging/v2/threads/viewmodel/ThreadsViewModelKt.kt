/*
 * Holds a file-private log tag, compiled into class ThreadsViewModelKt.
 */
@file:JvmName("ThreadsViewModelKt")

package com.dortevik.mobile.ui.messaging.v2.threads.viewmodel

private const val LOG_TAG = "ThreadsViewModel:"
