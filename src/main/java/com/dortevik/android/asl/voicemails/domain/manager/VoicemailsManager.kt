package com.dortevik.android.asl.voicemails.domain.manager

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.voicemails.domain.models.BoxesEvents
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailTranscriptionDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailType
import com.dortevik.android.asl.voicemails.domain.models.VoicemailsListState
import com.dortevik.android.asl.voicemails.domain.models.VoicemailsListUpdateEvents
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The user's voicemail boxes, the selected box's inbox and bin, and the actions on messages.
 */
interface VoicemailsManager : IManager {

    val voicemailsListUpdateEvents: Flow<VoicemailsListUpdateEvents>

    val voicemailsBoxesEvents: Flow<BoxesEvents>

    /**
     * Every box of the account as last read with getAllVmBoxesForAccount.
     */
    val allVmBoxesState: StateFlow<List<VmBoxesDomainModel>>

    suspend fun loadBoxes(login: String, extension: String, accountId: String, ownerId: String): Result<List<VmBoxesDomainModel>>

    suspend fun getAllVmBoxesForAccount(accountId: String): Result<List<VmBoxesDomainModel>>

    suspend fun getLocalVmBoxes(login: String, extension: String): List<VmBoxesDomainModel>

    suspend fun getPersonalVoicemailBox(login: String, extension: String): VmBoxesDomainModel?

    /**
     * "**" and the mailbox number of the personal box, the number that reaches it directly; null
     * without a personal box.
     */
    suspend fun getPersonalVoicemailBoxPhoneNumberWithTwoStars(login: String, extension: String): String?

    /**
     * The box chosen last, else the personal one, else the first; an empty box when none is stored.
     */
    suspend fun getSelectedBox(): VmBoxesDomainModel

    suspend fun selectBox(boxId: String?): VmBoxesDomainModel

    /**
     * Limits the lists to messages left between start and end (ms since the epoch; null is open).
     */
    suspend fun dateRangeChanged(start: Long?, end: Long?)

    suspend fun refreshVoicemails(accountId: String): Result<Unit>

    fun clearVoicemails()

    fun getVoicemailListState(type: VoicemailType): Flow<VoicemailsListState>

    suspend fun loadNextVoicemails(accountId: String, type: VoicemailType): Result<Unit>

    suspend fun markAsHeardUnheard(isHeard: Boolean, voicemailsIds: List<String>, accountId: String): Result<Unit>

    /**
     * Moves deleted messages back to the inbox.
     */
    suspend fun recover(voicemailsIds: List<String>, accountId: String): Result<Unit>

    /**
     * From the inbox messages go to the bin; from the bin they are deleted for good.
     */
    suspend fun delete(voicemailsIds: List<String>, accountId: String, type: VoicemailType): Result<Unit>

    fun getVoicemail(voicemailId: String): VoicemailDomainModel

    /**
     * Hides the messages until delete or undoDelete.
     */
    suspend fun prepareForDelete(voicemailsIds: List<String>)

    suspend fun undoDelete()

    suspend fun getVoicemailDetails(accountId: String, vmBoxId: String, mediaId: String): Result<VoicemailTranscriptionDomainModel>

    fun getVoicemailUrl(accountId: String, vmBoxId: String, mediaId: String): String
}
