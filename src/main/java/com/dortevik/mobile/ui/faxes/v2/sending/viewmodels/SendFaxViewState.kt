/*
 * Holds one immutable snapshot of the send form: the attachment summary, optional sender, cover
 * page, chosen receivers and the contacts that match the search.
 */
package com.dortevik.mobile.ui.faxes.v2.sending.viewmodels

import com.dortevik.android.asl.faxes.v2.interactor.models.sending.AttachedFile
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.Sender
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.viewmodelutils.ViewState

data class SendFaxViewState(
    val attachment: Attachment,
    val sender: Sender?,
    val coverPageVO: SendFaxViewModel.CoverPageVO,
    val receivers: List<ReceiverVO>,
    val contacts: List<Contact>,
) : ViewState {

    /**
     * A null error means the attachment has no problem; the size is a Long byte total kept beside
     * the files.
     */
    data class Attachment(val files: Collection<AttachedFile>, val size: Long, val error: AttachmentError?)

    enum class AttachmentError {
        LIMIT_EXCEEDED,
        FILE_INCORRECT_FORMAT,
        FILE_NOT_READABLE
    }
}
