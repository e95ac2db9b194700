/*
 * Carries a single recording's duration in milliseconds, which may be null.
 */
package com.dortevik.android.asl.recordings.domainmodels

class RecordingInfoDomainModel(
    val durationMs: Long?,
)
