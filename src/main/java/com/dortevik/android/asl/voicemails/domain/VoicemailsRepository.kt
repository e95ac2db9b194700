package com.dortevik.android.asl.voicemails.domain

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailFolder
import com.dortevik.android.asl.voicemails.domain.models.VoicemailTranscriptionDomainModel

/**
 * Voicemail boxes and their messages, on the server and as stored.
 */
interface VoicemailsRepository {

    /**
     * Loads the user's boxes and stores them for the account login and extension.
     */
    suspend fun loadBoxes(
        login: String,
        extension: String,
        accountId: String,
        ownerId: String
    ): Result<List<VmBoxesDomainModel>>

    suspend fun getAllBoxesForAccount(accountId: String): Result<List<VmBoxesDomainModel>>

    suspend fun getLocalBoxes(login: String, extension: String): List<VmBoxesDomainModel>

    fun getSelectedBoxId(): String?

    fun saveSelectedBoxId(boxId: String?)

    /**
     * A page of a box's messages, newest first, and the key of the next page (null at the end).
     * createdFrom and createdTo are in ms since the epoch.
     */
    suspend fun getVoicemails(
        accountId: String,
        vmBoxId: String,
        startKey: String?,
        createdFrom: Long?,
        createdTo: Long?
    ): Result<Pair<List<VoicemailDomainModel>, String?>>

    suspend fun moveToFolder(
        accountId: String,
        vmBoxId: String,
        voicemailsIds: List<String>,
        folder: VoicemailFolder
    ): Result<Unit>

    suspend fun deletePermanently(accountId: String, vmBoxId: String, voicemailsIds: List<String>): Result<Unit>

    suspend fun getTranscription(
        accountId: String,
        vmBoxId: String,
        mediaId: String
    ): Result<VoicemailTranscriptionDomainModel>

    fun getVoicemailUrl(accountId: String, vmBoxId: String, mediaId: String): String
}
