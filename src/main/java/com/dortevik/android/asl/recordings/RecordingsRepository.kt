package com.dortevik.android.asl.recordings

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.recordings.domainmodels.RecordingDomainModel
import com.dortevik.android.asl.recordings.domainmodels.RecordingInfoDomainModel

/**
 * Data source for recordings of one account owner. [start] and [end] are unix timestamps, and null
 * leaves that side of the range open.
 */
@Suppress("SuspendFunWithCoroutineScopeReceiver")
interface RecordingsRepository {

	/**
	 * Fetches all recordings available for the current account holder
	 * if [start]/[end] is provided, filters the results by [start]-[end] range
	 */
	suspend fun getRecordings(
		accountId: String,
		ownerId: String,
		start: Long?,
		end: Long?,
	): Result<List<RecordingDomainModel>>

	/**
	 * Fetches extended information about the recording specified by [mediaId].
	 */
	suspend fun getRecordingInfo(
		accountId: String,
		ownerId: String,
		mediaId: String
	): Result<RecordingInfoDomainModel>

	/**
	 * Returns media url string for the specified [mediaId]
	 */
	fun getMediaUrl(accountId: String, ownerId: String, mediaId: String): String

}
