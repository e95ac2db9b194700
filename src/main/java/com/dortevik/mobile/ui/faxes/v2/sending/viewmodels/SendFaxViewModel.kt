/*
 * Backs a fax-sending screen. It keeps attached files keyed by URI string, receivers keyed by fax
 * number, a sender loaded from the interactor and cover-page settings. After each change it
 * publishes a new copy of SendFaxViewState. The UI adds files and contacts and edits sender and
 * cover-page fields in place, then calls sendFax, which sends to each receiver in turn and emits
 * progress, error and success effects. Actions that need the sender do nothing until the
 * asynchronous load started from init has set it.
 */
package com.dortevik.mobile.ui.faxes.v2.sending.viewmodels

import android.content.Context
import android.net.Uri
import android.telephony.PhoneNumberUtils
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.NetworkError
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.faxes.v2.interactor.FaxSendInteractor
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.AttachedFile
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.Sender
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.mobile.ui.faxes.v2.sending.coverpage.CoverPageCreator
import com.dortevik.mobile.ui.faxes.v2.sending.coverpage.CoverPageNotes
import com.dortevik.mobile.utilities.contactIconId
import com.dortevik.mobile.utilities.contactName
import com.dortevik.mobile.utilities.number
import com.dortevik.mobile.utilities.phoneNumber
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class SendFaxViewModel : BaseViewModel<SendFaxViewState>() {

    companion object {
        /**
         * The limit applies to the combined size of all attached files, not to each file; for
         * example two 6 MiB files total 12 MiB and trip LIMIT_EXCEEDED.
         */
        private const val MAX_FILE_SIZE: Long = 10 * 1024 * 1024
    }

    /**
     * Holds the latest contact search so that filterEntered can cancel it before starting a new
     * one.
     */
    private var searchContactsJob: Job? = null

    /**
     * Null until initSender's coroutine completes; while null, sendFax, openCoverPage and the
     * settings setters return without effect and isReadyToSend is false.
     */
    private var sender: Sender? = null

    private val interactor = FaxSendInteractor()

    /**
     * Keyed by AttachedFile.uri, so adding the same URI again keeps the first entry, and
     * deleteFile removes by that key.
     */
    private val attachedFiles = mutableMapOf<String, AttachedFile>()

    // Single-threaded dispatcher so contact searches run one at a time off the main thread.
    private val dispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * Keyed by fax number, so two contacts sharing a fax number end up as one receiver; sendFax
     * also removes each receiver that succeeds.
     */
    private val receivers = mutableMapOf<String, ReceiverVO>()
    /**
     * One mutable instance shared by every published state; fields change in place and the state
     * is then copied again to publish the change.
     */
    private val coverPageVO = CoverPageVO()

    init {
        // Built from the still-empty maps, so the attachment starts with total 0 and no error, and
        // the sender is null.
        viewState = SendFaxViewState(
            attachment = getAttachment(),
            sender = null,
            coverPageVO = coverPageVO,
            receivers = receivers.values.toList(),
            contacts = emptyList()
        )
        // Runs after viewState is assigned, because the load callback copies the existing
        // viewState.
        initSender()
    }

    private fun initSender() {
        viewModelScope.launch {
            // The sender is fetched off the main thread; a null result leaves both the field and
            // the state unchanged.
            withContext(Dispatchers.IO) { interactor.getSender() }
                ?.let {
                    sender = it
                    viewState = viewState.copy(sender = sender)
                }
        }
    }

    /**
     * Sums every file size and keeps the first per-file error in map order, but a total over the
     * limit replaces that error. For example, an unreadable 1 MiB file plus a 12 MiB file yields
     * LIMIT_EXCEEDED, not FILE_NOT_READABLE.
     */
    private fun getAttachment(): SendFaxViewState.Attachment {
        var totalSize = 0L
        var error: SendFaxViewState.AttachmentError? = null
        for (file in attachedFiles.values) {
            totalSize += file.fileSize
            // Later files still add to totalSize once an error is found; only the first error is
            // kept.
            if (error == null) {
                when (file.error) {
                    AttachedFile.FaxFileError.NOT_READABLE -> error =
                        SendFaxViewState.AttachmentError.FILE_NOT_READABLE
                    AttachedFile.FaxFileError.INCORRECT_FORMAT -> error =
                        SendFaxViewState.AttachmentError.FILE_INCORRECT_FORMAT
                    else -> {}
                }
            }
        }

        // The comparison is strict, so a total of exactly 10 MiB passes.
        if(totalSize > MAX_FILE_SIZE) {
            error = SendFaxViewState.AttachmentError.LIMIT_EXCEEDED
        }
        return SendFaxViewState.Attachment(attachedFiles.values, totalSize, error)
    }

    fun deleteFile(file: AttachedFile) {
        attachedFiles.remove(file.uri)
        viewState = viewState.copy(attachment = getAttachment())
    }

    fun showCoverPageEditor(isShown: Boolean) {
        coverPageVO.isAdded = isShown
        // Footnotes are fetched only the first time the editor is shown; hiding and showing it
        // again keeps the existing notes. The state below is published without waiting for the
        // fetch.
        if (coverPageVO.isAdded && coverPageVO.coverPageNotes == null) {
            viewModelScope.launch {
                coverPageVO.coverPageNotes =
                    CoverPageNotes(footNotes = interactor.getFootNotes())
            }
        }
        viewState = viewState.copy(coverPageVO = coverPageVO)
    }

    fun setCoverPageNotes(coverPagesNotes: String) {
        val coverPageNotes = coverPageVO.coverPageNotes
        // Acts only when the notes exist and the text changed; edits made before the notes load
        // are dropped.
        if (coverPageNotes != null && coverPagesNotes != coverPageNotes.notes) {
            coverPageNotes.notes = coverPagesNotes
            viewState = viewState.copy(coverPageVO = coverPageVO)
        }
    }

    fun setFootNotes(newFootNotes: String) {
        val coverPageNotes = coverPageVO.coverPageNotes
        if (coverPageNotes != null && newFootNotes != coverPageNotes.footNotes) {
            coverPageNotes.footNotes = newFootNotes
            viewState = viewState.copy(coverPageVO = coverPageVO)
        }
    }

    /**
     * Returns each sender number formatted for display, or an empty list while the sender is not
     * loaded.
     */
    fun getSenderFaxNumbers(): List<String> {
        val senderNumbers = mutableListOf<String>()
        sender?.faxNumbers?.forEach { number ->
            senderNumbers.add(PhoneNumberFormatter.formatNumber(number))
        }
        return senderNumbers
    }

    // region Attachment
    fun addFiles(files: List<Uri>) {
        // Converted to strings to match the uri keys used in attachedFiles.
        val urls = files.map { it.toString() }
        viewModelScope.launch {
            interactor.getFiles(urls).forEach { file ->
                if (!attachedFiles.containsKey(file.uri)) {
                    attachedFiles[file.uri] = file
                }
            }
            // The state is published once for the whole batch.
            viewState = viewState.copy(attachment = getAttachment())
        }
    }

    fun hasFiles(): Boolean {
        return attachedFiles.isNotEmpty()
    }
    // endregion Attachment

    // region Sending
    fun sendFax(context: Context) {
        viewModelScope.launch {
            // Without a loaded sender nothing happens; only files with no error are sent.
            sender?.let { sender ->
                val files = getCorrectFiles()
                if (files.isEmpty()) {
                    setViewEffect(SendFaxErrorEffect.NoFilesErrorEffect)
                } else {
                    // Progress is shown once, before the first receiver, and hidden after the
                    // last.
                    setViewEffect(SendFaxViewEffect.ShowProgressViewEffect(true))

                    val errors = mutableMapOf<String, Error>()

                    // Each receiver that succeeds is removed from the map by key, so
                    // after a partial failure the map holds only the failed receivers and a retry
                    // resends to those alone.
                    val it: MutableIterator<MutableMap.MutableEntry<String, ReceiverVO>> =
                        receivers.entries.toMutableList().iterator()
                    while (it.hasNext()) {
                        val entry = it.next()
                        val receiver = entry.value
                        // Receivers are sent one after another, each with its own cover page.
                        val result: Result<Boolean> = sendFax(context, sender, receiver, files)

                        when (result) {
                            is Result.Success -> {
                                receivers.remove(entry.key)
                            }

                            is Result.Failure -> {
                                // Each failed receiver emits its own error effect.
                                setViewEffect(processSendingError(result.error, entry.value))
                                errors[entry.key] = result.error
                            }
                        }
                    }

                    setViewEffect(SendFaxViewEffect.ShowProgressViewEffect(false))

                    // The success effect fires only when every receiver succeeded; otherwise the
                    // state is republished with the remaining failed receivers.
                    if (errors.isEmpty()) {
                        setViewEffect(SendFaxViewEffect.SendFaxSuccessEffect)
                        interactor.sendSuccess()
                    } else {
                        viewState = viewState.copy(receivers = receivers.values.toList())
                    }
                }
            }
        }
    }

    private suspend fun sendFax(
        context: Context,
        sender: Sender,
        receiver: ReceiverVO,
        files: List<AttachedFile>
    ): Result<Boolean> {
        ASLog.d("sendFax: $sender, $receiver $files")
        // Built for each receiver because the cover page includes that receiver; it is null when
        // no cover page is in use.
        val coverPageFile = createCoverPage(context, sender, receiver, files)
        return interactor.sendFax(sender, receiver.name, receiver.fax, coverPageFile, files)
    }

    /**
     * A bad request carries the receiver so the UI can name it; a large-file error has its own
     * effect; every other error maps to the generic effect.
     */
    private fun processSendingError(error: Error, receiver: ReceiverVO): Effect {
        ASLog.d("processSendingError $error")
        return when (error) {
            is NetworkError.BadRequest -> SendFaxErrorEffect.BadRequestErrorEffect(receiver)
            is NetworkError.LargeFile -> SendFaxErrorEffect.TooLargeFileErrorEffect
            else -> SendFaxErrorEffect.OtherErrorEffect
        }
    }
    // endregion Sending

    // region Cover page
    fun openCoverPage(context: Context) {
        // The preview uses the first receiver, or null when there is none, together with the
        // error-free files.
        sender?.let { sender ->
            createCoverPage(
                context, sender, receivers.values.firstOrNull(),
                getCorrectFiles()
            )?.let { file ->
                setViewEffect(
                    SendFaxViewEffect.OpenCoverPageEffect(
                        file.toString()
                    )
                )
            }
        }
    }

    /**
     * Returns null unless the cover page is enabled and its notes have loaded. The page count
     * starts at 1 for the cover itself and adds each file's count; for example, files of 3 and 2
     * pages give 6. That count is written into the notes.
     */
    private fun createCoverPage(
        context: Context,
        sender: Sender,
        receiver: ReceiverVO?,
        files: List<AttachedFile>
    ): File? {
        var file: File? = null
        var countPages = 1
        if (coverPageVO.isAdded) {
            coverPageVO.coverPageNotes?.let { notes ->
                for (fax in files) {
                    countPages += fax.count
                }
                notes.pages = countPages
                file = CoverPageCreator.create(context, receiver, sender, notes)
            }
        }
        return file
    }
    // endregion Cover page

    // region Contacts
    private fun getReceiver(contact: Contact): ReceiverVO {
        return ReceiverVO(
            name = contact.contactName,
            fax = contact.phoneNumber,
            number = contact.number,
            iconId = contact.contactIconId
        )
    }

    /**
     * Files with an error are left out here, so sending and the preview skip them.
     */
    private fun getCorrectFiles(): List<AttachedFile> {
        val correctFiles = mutableListOf<AttachedFile>()
        for (file in attachedFiles.values) {
            if (file.error == null) {
                correctFiles.add(file)
            }
        }
        return correctFiles
    }

    fun filterEntered(text: String?) {
        // Cancelling the previous search means only results for the latest text are published.
        searchContactsJob?.cancel()
        searchContactsJob = viewModelScope
            .launch(dispatcher) {
                val contacts =
                    if (text.isNullOrEmpty()) emptyList<Contact>() else interactor.getContacts(text)
                // Switches to Main to publish the state; this is a child of the search job, so
                // cancelling the search also cancels it.
                launch(Dispatchers.Main) {
                    viewState = viewState.copy(contacts = contacts)
                }
            }
    }

    fun contactSelected(contact: Contact) {
        val receiver = getReceiver(contact)
        // An existing receiver with the same fax number is kept, and the suggestions are cleared
        // after a selection.
        receivers.putIfAbsent(receiver.fax, receiver)
        viewState = viewState.copy(receivers = receivers.values.toList(), contacts = emptyList())
    }

    fun removeReceiver(receiver: ReceiverVO) {
        // Removal uses the fax number key, matching how contactSelected stores receivers.
        receivers.remove(receiver.fax)
        viewState = viewState.copy(receivers = receivers.values.toList())
    }
    // endregion Contacts

    // region Settings
    fun onFaxNumberSelected(faxNumber: String) {
        sender?.let { sender ->
            if (sender.activeFaxNumber != faxNumber) {
                // Stored without separators, for example "555-0100" becomes "5550100".
                sender.activeFaxNumber = PhoneNumberUtils.stripSeparators(faxNumber)
                viewState = viewState.copy(sender = sender)
            }
        }
    }

    fun setAddress(address: String) {
        sender?.let { sender ->
            if (sender.address != address) {
                sender.address = address
                viewState = viewState.copy(sender = sender)
            }
        }
    }

    fun setCompany(company: String) {
        sender?.let { sender ->
            if (sender.company != company) {
                sender.company = company
                viewState = viewState.copy(sender = sender)
            }
        }
    }

    /**
     * Its fields are vars because the cover-page methods change them in place.
     */
    data class CoverPageVO(var coverPageNotes: CoverPageNotes? = null, var isAdded: Boolean = false)
    // endregion Settings

    fun isReadyToSend() = sender != null && receivers.isNotEmpty() && isValidAttachment()

    /**
     * Recomputes the attachment summary; a per-file error or an over-limit total blocks sending.
     */
    private fun isValidAttachment(): Boolean {
        val attachment = getAttachment()
        return attachment.size > 0 && attachment.error == null
    }

    fun saveData() {
        // Runs on IO; when the sender or the notes are absent, nulls are passed through.
        viewModelScope.launch(Dispatchers.IO) {
            interactor.saveSenderDefaults(
                address = sender?.address,
                company = sender?.company,
                footNotes = coverPageVO.coverPageNotes?.footNotes
            )
        }
    }

    /**
     * Exposes the combined-size limit to the UI.
     */
    fun getMaxAttachmentSize(): Long {
        return MAX_FILE_SIZE
    }

    /**
     * One-shot events for the screen, delivered through setViewEffect rather than kept in the
     * state.
     */
    sealed class SendFaxViewEffect : Effect {
        object DeletingFileErrorEffect : SendFaxViewEffect()
        object SendFaxSuccessEffect : SendFaxViewEffect()
        data class ShowProgressViewEffect(val visible: Boolean) : SendFaxViewEffect()
        data class OpenCoverPageEffect(val filePath: String) : SendFaxViewEffect()
    }

    /**
     * Error effects extend SendFaxViewEffect, so observers can handle all effects through one
     * type.
     */
    sealed class SendFaxErrorEffect : SendFaxViewEffect() {
        object TooLargeFileErrorEffect : SendFaxErrorEffect()
        object OtherErrorEffect : SendFaxErrorEffect()
        object NoFilesErrorEffect : SendFaxErrorEffect()
        class BadRequestErrorEffect(val receiver: ReceiverVO) : SendFaxErrorEffect()
    }
}
