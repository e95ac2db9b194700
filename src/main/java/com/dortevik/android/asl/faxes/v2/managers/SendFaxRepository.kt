/*
 * Contract for sending a fax. FaxManagerImpl resolves its selected box and hands it over with the
 * sender, receiver and files; the Result reports success or why sending failed.
 */
package com.dortevik.android.asl.faxes.v2.managers

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxBoxDomainModel
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.AttachedFile
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.Sender
import com.dortevik.android.asl.models.AccountModel
import java.io.File

/**
 * Sends one fax: the cover page and the attached PDF files as one document.
 */
interface SendFaxRepository {
    /**
     * faxBox is the manager's selected box; the other arguments are its caller's, passed on
     * unchanged.
     */
    suspend fun sendFax(
        account: AccountModel,
        faxBox: FaxBoxDomainModel,
        sender: Sender,
        receiverName: String,
        receiverFax: String,
        coverPage: File?,
        files: List<AttachedFile>
    ): Result<Boolean>
}
