package com.dortevik.mobile.ui

/**
 * Marks an event bus subscriber that a screen registers only while it is started (see
 * BaseFragment.setForegroundSubscriber), so its events are handled only while the screen shows.
 */
interface IForegroundSubscriber
