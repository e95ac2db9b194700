/*
 * Turns voicemail calls into Result values by running each remote call on the IO dispatcher and
 * mapping any exception through ExceptionHandler to a Failure. Box loading fetches from the remote
 * source and then writes the boxes to the local store tagged with login and extension, which is
 * how getLocalBoxes later finds them. The last selected box id passes straight through to the
 * local store. Message pages are mapped from web models, matched to contacts and sorted here,
 * while the remote source only converts dates and builds requests.
 */
package com.dortevik.android.asl.voicemails.data.repository

import com.dortevik.android.asl.contacts.factory.ContactsFinderFactory
import com.dortevik.android.asl.contacts.factory.FinderType
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.voicemails.data.api.models.VoicemailMessageWebModel
import com.dortevik.android.asl.voicemails.data.ext.toDomainModel
import com.dortevik.android.asl.voicemails.data.ext.toDomainModels
import com.dortevik.android.asl.voicemails.data.source.local.VoicemailsLocalDataSource
import com.dortevik.android.asl.voicemails.data.source.remote.VoicemailsRemoteDataSource
import com.dortevik.android.asl.voicemails.data.source.remote.VoicemailsRemoteDataSourceImpl
import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesDbModel
import com.dortevik.android.asl.voicemails.domain.VoicemailsRepository
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailFolder
import com.dortevik.android.asl.voicemails.domain.models.VoicemailTranscriptionDomainModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VoicemailsRepositoryImpl internal constructor(
    private val remoteDataSource: VoicemailsRemoteDataSource,
    private val localDataSource: VoicemailsLocalDataSource
) : VoicemailsRepository {

    override suspend fun loadBoxes(
        login: String,
        extension: String,
        accountId: String,
        ownerId: String
    ): Result<List<VmBoxesDomainModel>> = request {
        // If the fetch throws, request returns a Failure before anything is stored; if the insert
        // throws, the call fails too even though the boxes were fetched.
        val boxes = remoteDataSource.getBoxes(accountId, ownerId)
        localDataSource.insertBoxes(boxes.map { box ->
            VmBoxesDbModel(
                accountLogin = login,
                extension = extension,
                vmboxId = box.id,
                vmBoxNumber = box.vmBoxNumber,
                ownerId = box.ownerId.orEmpty(),
                new = box.new,
                total = box.new,
                name = box.name,
                boxType = box.type
            )
        })
        boxes
    }

    override suspend fun getAllBoxesForAccount(accountId: String): Result<List<VmBoxesDomainModel>> =
        request { remoteDataSource.getAllBoxesForAccount(accountId) }

    override suspend fun getLocalBoxes(login: String, extension: String): List<VmBoxesDomainModel> =
        localDataSource.getAllBoxes(login, extension).toDomainModels()

    override fun getSelectedBoxId(): String? = localDataSource.getLastSelectedBoxId()

    override fun saveSelectedBoxId(boxId: String?) = localDataSource.saveSelectedBoxId(boxId)

    override suspend fun getVoicemails(
        accountId: String,
        vmBoxId: String,
        startKey: String?,
        createdFrom: Long?,
        createdTo: Long?
    ): Result<Pair<List<VoicemailDomainModel>, String?>> = request {
        val response = remoteDataSource.getMessages(accountId, vmBoxId, startKey, createdFrom, createdTo)
        val finder = ContactsFinderFactory.create(FinderType.VOICEMAILS)
        // Null entries and messages without a media id are dropped, and each remaining message
        // gets a contact from the finder. The page is then sorted newest first, so a message with
        // no timestamp has date 0 and sorts last.
        val voicemails = response.data.orEmpty().mapNotNull { it?.toDomainModel(vmBoxId) }
            .map { voicemail -> voicemail.copy(contact = finder.find(voicemail.remoteNumber, voicemail.remoteName)) }
            .sortedByDescending { it.date }
        // An empty next key is turned into null so callers have a single end-of-list signal; a key
        // of "" ends paging just as a missing key does.
        voicemails to response.nextStartKey?.takeIf { it.isNotEmpty() }
    }

    override suspend fun moveToFolder(
        accountId: String,
        vmBoxId: String,
        voicemailsIds: List<String>,
        folder: VoicemailFolder
    ): Result<Unit> = request {
        remoteDataSource.moveToFolder(accountId, vmBoxId, voicemailsIds, folder.value)
    }

    override suspend fun deletePermanently(accountId: String, vmBoxId: String, voicemailsIds: List<String>): Result<Unit> =
        request { remoteDataSource.deleteMessages(accountId, vmBoxId, voicemailsIds) }

    override suspend fun getTranscription(
        accountId: String,
        vmBoxId: String,
        mediaId: String
    ): Result<VoicemailTranscriptionDomainModel> = withContext(Dispatchers.IO) {
        // This is written out instead of using request because a null transcription must become an
        // IncorrectDataError Failure rather than a Success.
        try {
            remoteDataSource.getTranscription(accountId, vmBoxId, mediaId)
                ?.let { Result.Success(it.toDomainModel()) }
                ?: Result.Failure(Error.IncorrectDataError)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override fun getVoicemailUrl(accountId: String, vmBoxId: String, mediaId: String): String =
        remoteDataSource.getVoicemailUrl(accountId, vmBoxId, mediaId)

    /**
     * Returns null for a missing or empty media id so the page can skip that message. A missing
     * caller number becomes an empty string and a missing length becomes 0 ms. isTranscribed only
     * says that a transcription object was sent, not that it succeeded.
     */
    private fun VoicemailMessageWebModel.toDomainModel(vmBoxId: String): VoicemailDomainModel? {
        val id = mediaId?.takeIf { it.isNotEmpty() } ?: return null
        return VoicemailDomainModel(
            voicemailId = id,
            vmBoxId = vmBoxId,
            remoteNumber = callerIdNumber.orEmpty(),
            remoteName = callerIdName,
            contact = null,
            date = timestamp?.let { VoicemailsRemoteDataSourceImpl.fromGregorianSeconds(it) } ?: 0L,
            duration = length ?: 0L,
            folder = VoicemailFolder.fromValue(folder),
            isTranscribed = transcription != null
        )
    }

    /**
     * Runs the block on the IO dispatcher and wraps its value as a Success; any Exception thrown
     * inside becomes a Failure carrying the error that ExceptionHandler picks.
     */
    private suspend fun <T> request(block: suspend () -> T): Result<T> = withContext(Dispatchers.IO) {
        try {
            Result.Success(block())
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }
}
