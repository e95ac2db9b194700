package com.dortevik.android.asl.voicemails.data.source.remote

import com.dortevik.android.asl.voicemails.data.api.models.Transcription
import com.dortevik.android.asl.voicemails.data.api.models.VoicemailMessagesResponse
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel

/**
 * Kazoo voicemail boxes and messages. Every call may throw the request's exception.
 */
interface VoicemailsRemoteDataSource {

    /**
     * The boxes the user reads: the owner's own boxes, plus shared ones when several boxes are on.
     */
    suspend fun getBoxes(accountId: String, ownerId: String): List<VmBoxesDomainModel>

    /**
     * Every box of the account, whoever owns it.
     */
    suspend fun getAllBoxesForAccount(accountId: String): List<VmBoxesDomainModel>

    /**
     * createdFrom and createdTo are in ms since the epoch.
     */
    suspend fun getMessages(
        accountId: String,
        vmBoxId: String,
        startKey: String?,
        createdFrom: Long?,
        createdTo: Long?
    ): VoicemailMessagesResponse

    suspend fun moveToFolder(accountId: String, vmBoxId: String, mediaIds: List<String>, folder: String)

    suspend fun deleteMessages(accountId: String, vmBoxId: String, mediaIds: List<String>)

    suspend fun getTranscription(accountId: String, vmBoxId: String, mediaId: String): Transcription?

    fun getVoicemailUrl(accountId: String, vmBoxId: String, mediaId: String): String
}
