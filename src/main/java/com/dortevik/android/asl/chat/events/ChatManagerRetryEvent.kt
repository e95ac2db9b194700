package com.dortevik.android.asl.chat.events

/**
 * The chat manager should try again to start (connect and load), e.g. after the account changed
 * on the server.
 */
class ChatManagerRetryEvent
