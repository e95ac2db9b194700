/*
 * Edits the profile's email: Save refuses a value SystemUtils rejects, saves it through
 * AccountPreferencesInteractor off the main thread, and only on success hands it back to the
 * profile and goes back.
 */
package com.dortevik.mobile.ui.settings.profile

import android.text.InputType
import com.dortevik.android.asl.accountprefs.interactors.AccountPreferencesInteractor
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.settings.SettingValueFragment
import com.dortevik.mobile.utilities.SystemUtils

/** The profile's email (action_to_change_email_screen); the profile shows the kept one. */
class ChangeEmailFragment : SettingValueFragment() {
    override val argumentKey = "email"
    override val titleRes = R.string.PrefEmail
    override val inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    /**
     * The profile screen gets the saved, trimmed email under this request key and bundle key.
     */
    override val result = ProfileViewModelV2.EXTRA_EMAIL_CHANGE_KEY to ProfileViewModelV2.BUNDLE_CHANGED_EMAIL

    override fun invalidMessage(value: String) = if (SystemUtils.isValidEmail(value)) null else R.string.InvalidEmail

    override suspend fun save(value: String) = AccountPreferencesInteractor.getInstance().updateEmailPreferences(value)
}
