package com.dortevik.android.asl.faxes.v2.managers

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxBoxDomainModel
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxDomainModel
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.AttachedFile
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.Sender
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.AccountModel
import kotlinx.coroutines.flow.Flow
import java.io.File

/**
 * Faxes of the signed-in user: fax boxes, the selected box's received and sent faxes with the
 * list filters, and sending.
 */
interface FaxManager : IManager {

    fun getFaxesLoadingFlow(): Flow<FaxesLoadingNotification>

    fun getFaxesEventsFlow(): Flow<FaxesEvent>

    suspend fun loadFaxBoxes(account: AccountModel): Result<List<FaxBoxDomainModel>>

    suspend fun getInboxFaxes(account: AccountModel): Result<List<FaxDomainModel>>

    suspend fun getSentFaxes(account: AccountModel): Result<List<FaxDomainModel>>

    /**
     * The result lists the ids that were deleted.
     */
    suspend fun deleteFaxes(account: AccountModel, faxes: Map<String, FaxDomainModel.Type>): Result<List<String>>

    suspend fun getFaxFile(account: AccountModel, id: String, type: FaxDomainModel.Type): Result<File>

    /**
     * Limits the lists to faxes between start and end (ms since the epoch; null is open).
     */
    suspend fun setDateFilter(start: Long?, end: Long?)

    suspend fun refreshFaxes()

    /**
     * Limits the lists to faxes whose party's name or number contains the text.
     */
    suspend fun setSearchTemplate(searchTemplate: String)

    suspend fun setFaxBoxFilter(faxBoxId: String)

    /**
     * A fax arrived: the counts and lists are read again.
     */
    suspend fun processFaxPush(faxId: String?)

    suspend fun retrieveAttachedFiles(files: List<String>): List<AttachedFile>

    fun saveSenderSettings(address: String, company: String, footNotes: String)

    fun getDefaultFootNotes(): String

    suspend fun getSender(account: AccountModel): Sender?

    suspend fun sendFax(
        account: AccountModel,
        sender: Sender,
        receiverName: String,
        receiverFax: String,
        coverPage: File?,
        files: List<AttachedFile>
    ): Result<Boolean>

    suspend fun faxSentSuccess()
}
