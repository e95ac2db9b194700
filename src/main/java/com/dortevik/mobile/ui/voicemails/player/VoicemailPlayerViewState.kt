package com.dortevik.mobile.ui.voicemails.player

/**
 * Who left the voicemail, and which of the contact, message and call back buttons work for that
 * sender; isDeleted tells the player that the voicemail is in the bin.
 */
data class VoicemailPlayerViewState(
    val senderInfo: SenderInfo,
    val isContactBtnEnabled: Boolean,
    val isMessageBtnEnabled: Boolean,
    val isCallbackBtnEnabled: Boolean,
    val isDeleted: Boolean
)

/**
 * The sender as shown on the player: hidden (anonymous caller) or with a name, which may be
 * empty while no contact is known.
 */
sealed class SenderInfo {
    object Anonymous : SenderInfo()
    data class Sender(val name: String) : SenderInfo()
}

fun SenderInfo?.isAnonymous(): Boolean = this is SenderInfo.Anonymous

/**
 * The transcription shown under the player. ErrorAndReloadOption is a failed request, which can
 * be retried; Error is a voicemail the server could not transcribe.
 */
sealed class TranscriptionState {
    object NotAvailable : TranscriptionState()
    object Loading : TranscriptionState()
    object Error : TranscriptionState()
    object ErrorAndReloadOption : TranscriptionState()
    data class Text(val text: String) : TranscriptionState()
}
