/*
 * Implements the recordings repository on top of a Kazoo recordings API manager and converts
 * between unix and Gregorian timestamps at that boundary. getRecordings converts the optional
 * range, collects every page of results into one list and maps each raw model to a domain model.
 * When a page fails, paging ends and the recordings gathered so far are returned inside a Failure
 * with Error.GenericError. getRecordingInfo keeps only the duration from the info response, and
 * getMediaUrl delegates directly.
 */
package com.dortevik.android.asl.recordings

import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.errorhandling.domain.Result.Failure
import com.dortevik.android.asl.errorhandling.domain.Result.Success
import com.dortevik.android.asl.recordings.api.KazooRecordingsApiManager
import com.dortevik.android.asl.recordings.domainmodels.RecordingDomainModel
import com.dortevik.android.asl.recordings.domainmodels.RecordingInfoDomainModel
import com.dortevik.android.asl.recordings.models.webapi.KazooRecordingsResponse
import com.dortevik.android.asl.utils.KazooUtils

@Suppress("SuspendFunWithCoroutineScopeReceiver")
class RecordingsRepositoryImpl : RecordingsRepository {

	private val callRecordingApiManager = KazooRecordingsApiManager()

	override suspend fun getRecordings(
		accountId: String,
		ownerId: String,
		start: Long?,
		end: Long?
	): Result<List<RecordingDomainModel>> {
		// A null bound skips conversion and is passed to the API call as null.
		val gregorianRangeStart = start?.let(KazooUtils.Companion::unixToGregorianTimestamp)
		val gregorianRangeEnd = end?.let(KazooUtils.Companion::unixToGregorianTimestamp)
		// Null on the first call asks for the first page; after that it holds the key returned by
		// the previous page.
		var apiCallNextPageKey: String? = null
		var isComplete: Boolean

		var isFailure = false
		val kazooRecordingModels: MutableList<KazooRecordingsResponse.RecordingModel> = mutableListOf()
		// Pages through the API until no next start key is returned or a call fails
		do {
			val getRecordingsResult = callRecordingApiManager.getRecordings(
				accountId = accountId,
				userId = ownerId,
				key = apiCallNextPageKey,
				from = gregorianRangeStart,
				to = gregorianRangeEnd)
			when (getRecordingsResult) {
				is Failure -> {
					isFailure = true
					isComplete = true
				}
				is Success -> {
					// A success without data adds nothing, and because the next key is then null,
					// the loop ends.
					val recordingsRet = getRecordingsResult.data?.recordingModels ?: emptyList()
					kazooRecordingModels += recordingsRet
					apiCallNextPageKey = getRecordingsResult.data?.nextStartKey
					isComplete = apiCallNextPageKey == null
				}
			}
		} while (!isComplete)

		// Start times are converted back to unix. Any direction other than "inbound" counts as
		// incoming, and a null id gives an empty ids list.
		val recordingDomainModels = kazooRecordingModels.map {
			RecordingDomainModel(
				remoteNumber = it.remoteNumber,
				remoteName = it.remoteName,
				startTimeMs = KazooUtils.gregorianTimestampToUnix(it.start),
				isIncoming = it.direction != "inbound",
				recordIdList = listOfNotNull(it.id)
			)
		}
		// A failure after, say, two good pages still carries the recordings from those pages.
		return if (isFailure) {
			Failure(Error.GenericError, recordingDomainModels)
		} else {
			Success(recordingDomainModels)
		}
	}

	override suspend fun getRecordingInfo(
		accountId: String, ownerId: String, mediaId: String): Result<RecordingInfoDomainModel> {

		return when (val resultInfo = callRecordingApiManager.getRecordingInfo(
			accountId, ownerId, mediaId)) {
			is Failure -> Failure(resultInfo.error)
			is Success -> {
				val recordingInfoDomainModel =
					RecordingInfoDomainModel(resultInfo.data?.infoModel?.durationMs)
				Success(recordingInfoDomainModel)
			}
		}
	}

	override fun getMediaUrl(accountId: String, ownerId: String, mediaId: String): String {
		return callRecordingApiManager.getMediaUrl(accountId, ownerId, mediaId)
	}
}
