/*
 * Holds one recording's remote party, start time, direction and record ids.
 */
package com.dortevik.android.asl.recordings.domainmodels

class RecordingDomainModel(
    val remoteNumber: String?,
    val remoteName: String?,
    val startTimeMs: Long,
    val isIncoming: Boolean,
    val recordIdList: List<String>,
)
