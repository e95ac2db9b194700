/*
 * Holds one recording's media id, URL, duration and active flag.
 */
package com.dortevik.mobile.ui.recording.player

class RecordingVO(
    val mediaId: String,
    val mediaUrl: String,
    var durationMs: Long = 0,
    var isActive: Boolean = false
)
