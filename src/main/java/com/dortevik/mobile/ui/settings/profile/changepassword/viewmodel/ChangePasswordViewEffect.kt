package com.dortevik.mobile.ui.settings.profile.changepassword.viewmodel

import com.dortevik.mobile.viewmodelutils.Effect

/**
 * [forVoicemailPin] is true when the password is also the voicemail PIN, so the dialogs speak of
 * the PIN.
 */
sealed class ChangePasswordViewEffect(val forVoicemailPin: Boolean) : Effect {
    class ShowSuccessDialog(forVoicemailPin: Boolean) : ChangePasswordViewEffect(forVoicemailPin)
    class ShowFailureDialog(forVoicemailPin: Boolean) : ChangePasswordViewEffect(forVoicemailPin)
    class ShowInvalidCurrentPasswordDialog(forVoicemailPin: Boolean) : ChangePasswordViewEffect(forVoicemailPin)
}
