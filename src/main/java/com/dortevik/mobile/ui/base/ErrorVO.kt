package com.dortevik.mobile.ui.base

/**
 * A failed request, emitted as an event. The screen decides which message to show.
 */
class ErrorVO
