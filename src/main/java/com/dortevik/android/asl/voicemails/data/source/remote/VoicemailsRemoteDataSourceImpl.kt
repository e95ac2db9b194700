/*
 * Reaches the voicemail endpoints through a lazily built VoicemailsApi, switching every network
 * call to the IO dispatcher and letting exceptions reach the caller. It converts between the epoch
 * milliseconds the rest of the app uses and the Gregorian seconds the server uses. It picks which
 * box list to fetch by the isMultipleVmBoxEnabled flag, and it builds the playback url for a
 * message by hand.
 */
package com.dortevik.android.asl.voicemails.data.source.remote

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.voicemails.data.api.VoicemailsApi
import com.dortevik.android.asl.voicemails.data.api.models.Transcription
import com.dortevik.android.asl.voicemails.data.api.models.VoicemailMessagesRequest
import com.dortevik.android.asl.voicemails.data.api.models.VoicemailMessagesResponse
import com.dortevik.android.asl.voicemails.data.ext.toDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * With isMultipleVmBoxEnabled the user reads every box of the account shown to them (own and
 * shared), otherwise only the boxes the user owns.
 */
class VoicemailsRemoteDataSourceImpl(
    private val isMultipleVmBoxEnabled: Boolean
) : VoicemailsRemoteDataSource {

    private val di = ApiServiceDI()

    /**
     * Built on first use from the same base url as getVoicemailUrl. Retrofit requires that url to
     * end with a slash, which is also what lets the playback url append its path directly.
     */
    private val apiService: VoicemailsApi by lazy {
        WebAPIHelper.getInstance()
            .getRetrofit(di.getWebUrl(), di.interceptors.toTypedArray())
            .create(VoicemailsApi::class.java)
    }

    override suspend fun getBoxes(accountId: String, ownerId: String): List<VmBoxesDomainModel> =
        withContext(Dispatchers.IO) {
            if (isMultipleVmBoxEnabled) {
                apiService.getAllBoxes(accountId).toDomainModel()
            } else {
                apiService.getOwnBoxes(accountId, ownerId).toDomainModel()
            }
        }

    /**
     * Unlike getBoxes, this ignores isMultipleVmBoxEnabled and always lists the whole account.
     */
    override suspend fun getAllBoxesForAccount(accountId: String): List<VmBoxesDomainModel> =
        withContext(Dispatchers.IO) {
            apiService.getAllBoxes(accountId).toDomainModel()
        }

    override suspend fun getMessages(
        accountId: String,
        vmBoxId: String,
        startKey: String?,
        createdFrom: Long?,
        createdTo: Long?
    ): VoicemailMessagesResponse = withContext(Dispatchers.IO) {
        // Only the date bounds are converted; for example, createdFrom 1_000_999 ms becomes 1000 +
        // 62167219200 = 62167220200 s, dropping the sub-second part.
        apiService.getMessages(
            accountId = accountId,
            vmBoxId = vmBoxId,
            startKey = startKey,
            createdFrom = createdFrom?.let { toGregorianSeconds(it) },
            createdTo = createdTo?.let { toGregorianSeconds(it) },
            pageSize = PAGE_SIZE
        )
    }

    override suspend fun moveToFolder(accountId: String, vmBoxId: String, mediaIds: List<String>, folder: String) {
        withContext(Dispatchers.IO) {
            apiService.changeFolder(accountId, vmBoxId, VoicemailMessagesRequest(VoicemailMessagesRequest.Data(mediaIds, folder)))
        }
    }

    override suspend fun deleteMessages(accountId: String, vmBoxId: String, mediaIds: List<String>) {
        withContext(Dispatchers.IO) {
            apiService.deleteMessages(accountId, vmBoxId, VoicemailMessagesRequest(VoicemailMessagesRequest.Data(mediaIds)))
        }
    }

    /**
     * Returns null when the response has no data or the message has no transcription.
     */
    override suspend fun getTranscription(accountId: String, vmBoxId: String, mediaId: String): Transcription? =
        withContext(Dispatchers.IO) {
            apiService.getMessage(accountId, vmBoxId, mediaId).data?.transcription
        }

    /**
     * The audio of a message as mp3, authorised by the current token in the query.
     */
    override fun getVoicemailUrl(accountId: String, vmBoxId: String, mediaId: String): String {
        // With no stored token, the url carries an empty auth_token.
        val token = ApiTokenStore.getAccessToken().orEmpty()
        return "${di.getWebUrl()}accounts/$accountId/vmboxes/$vmBoxId/messages/$mediaId/raw" +
            "?accept=audio/mpeg&auth_token=$token"
    }

    companion object {
        /**
         * The number of messages asked for per page; the next page comes from the response's next
         * start key.
         */
        private const val PAGE_SIZE = 50

        /**
         * Seconds between 0001-01-01 (Kazoo's epoch) and 1970-01-01.
         */
        const val GREGORIAN_EPOCH_OFFSET = 62167219200L

        fun toGregorianSeconds(epochMillis: Long): Long = epochMillis / 1000 + GREGORIAN_EPOCH_OFFSET

        /**
         * The inverse of toGregorianSeconds up to whole seconds: 62167220200 maps back to
         * 1_000_000 ms, not 1_000_999.
         */
        fun fromGregorianSeconds(gregorianSeconds: Long): Long = (gregorianSeconds - GREGORIAN_EPOCH_OFFSET) * 1000
    }
}
