/*
 * Gives callers the recordings of the current account and attaches a contact match to each listed
 * recording. Every public method first calls getAccountData, which reads the account from the
 * account manager at call time. Without a usable account, the suspend methods return
 * Failure(Error.LogoutError) and getMediaUrl returns an empty string. getRecordingList runs each
 * recording through a call-recordings contacts finder. The other two methods pass repository
 * results through unchanged.
 */
package com.dortevik.android.asl.recordings

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.contacts.factory.ContactsFinderFactory
import com.dortevik.android.asl.contacts.factory.FinderType
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.errorhandling.domain.Result.Failure
import com.dortevik.android.asl.errorhandling.domain.Result.Success
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.recordings.domainmodels.RecordingInfoDomainModel
import com.dortevik.android.asl.recordings.domainmodels.RecordingWithContactDomainModel

@Suppress("SuspendFunWithCoroutineScopeReceiver")
class RecordingsInteractor {

	private val repository: RecordingsRepository = RecordingsRepositoryImpl()
	private val serviceManager = ServiceManager.getInstance()

	/**
	 * This is looked up on every access, so the next call sees any account change.
	 */
	private val accountManager: IAccountManager
		get() = serviceManager.getManager("account") as IAccountManager

	private val account: AccountModel?
		get() = accountManager.currentAccount

	suspend fun getRecordingList(
		start: Long?,
		end: Long?
	): Result<List<RecordingWithContactDomainModel>> {
		val accountData = getAccountData() ?: return Failure(Error.LogoutError)
		return when (val recordingsResult = repository.getRecordings(
			accountData.accountId,
			accountData.ownerId,
			start,
			end)) {

			is Failure -> Failure(recordingsResult.error,
				recordingsResult.cachedData?.let { partial ->
					val contactsFinder = ContactsFinderFactory.create(FinderType.CALL_RECORDINGS)
					// A failure keeps the recordings fetched before it and enriches them the same
					// way as on success. With no cached data the failure carries an empty list,
					// not null.
					partial.map {
						RecordingWithContactDomainModel.from(it, contactsFinder.find(it.remoteNumber, it.remoteName))
					}
				} ?: emptyList<RecordingWithContactDomainModel>())
			is Success -> {
				val contactsFinder = ContactsFinderFactory.create(FinderType.CALL_RECORDINGS)
				val recordings = recordingsResult.data
				if (recordings == null) {
					// A success with null data stays null here instead of becoming an empty list.
					Success(null)
				} else {
					Success(
						recordings.map {
							val contact = contactsFinder.find(it.remoteNumber, it.remoteName)
							RecordingWithContactDomainModel.from(it, contact)
						}
					)
				}
			}
		}
	}

	suspend fun getRecordingInfo(
		mediaId: String
	): Result<RecordingInfoDomainModel> {
		val accountData = getAccountData() ?: return Failure(Error.LogoutError)
		return repository.getRecordingInfo(
			accountData.accountId,
			accountData.ownerId,
			mediaId)
	}

	fun getMediaUrl(mediaId: String): String {
		val accountData = getAccountData() ?: return ""
		return repository.getMediaUrl(
			accountData.accountId,
			accountData.ownerId,
			mediaId)
	}

	private fun getAccountData(): AccountDataHolder? {
		val account = account ?: return null
		val accountId = account.accountId
		val ownerId = account.ownerId
		// Null and empty ids are treated alike. For example, an ownerId of "" gives null, so
		// callers return LogoutError.
		if (accountId.isNullOrEmpty() || ownerId.isNullOrEmpty()) return null
		return AccountDataHolder(accountId, ownerId, account)

	}
}
