package com.dortevik.android.asl.sip.events

/**
 * Posted when SipService broadcasts that the native stack was released. Carries no data, so one
 * instance serves every post.
 */
object SipDestroyedEvent
