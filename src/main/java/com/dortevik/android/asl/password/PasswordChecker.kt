/*
 * Checks passwords against length limits and character rules chosen by three mutable flags. The
 * single-string check returns the first rule that fails as an error value, or null when the
 * password passes. The three-string check reuses it and reduces the result to a Boolean. It also
 * requires a non-empty current password unless the password is a voicemail PIN, and a confirmation
 * equal to the new password. The limits are getters, so flag changes apply on the next call.
 */
package com.dortevik.android.asl.password

import com.dortevik.android.asl.utils.PasswordConstants
import com.dortevik.android.asl.utils.PasswordUtils

class PasswordChecker(
    /**
     * Flag identifies whether current password is voicemail pin
     * By default false
     */
    var isVoicemailPin: Boolean = false,
    /**
     * Flag identifies whether password could contain digits only
     * By default false
     */
    var allowOnlyDigits: Boolean = false,
    /**
     * Flag identifies whether password should pass advanced security check or not
     * By default true
     */
    var secureCheck: Boolean = true
) {

    fun isValid(
        currentPassword: String,
        newPassword: String,
        newPasswordConfirmed: String
    ): Boolean {
        if (!isVoicemailPin && currentPassword.isEmpty()) {
            return false
        }
        // The specific validation error is discarded here; callers needing it must call the
        // single-argument overload.
        return newPassword.isNotEmpty() && isValid(newPassword) == null
                && newPasswordConfirmed.isNotEmpty()
                && (newPasswordConfirmed == newPassword)
    }

    /**
     * Rules are checked in a fixed order and the first failure wins: with secureCheck on, a
     * long-enough password lacking both lowercase letters and digits reports NoLowercaseLetter.
     */
    fun isValid(password: String): PasswordValidationError? {
        val passwordLength = password.length
        val minPasswordLength = minPasswordLength
        if (passwordLength < minPasswordLength) {
            return PasswordValidationError.ShortLength(minPasswordLength)
        }
        val maxPasswordLength = maxPasswordLength
        if (passwordLength > maxPasswordLength) {
            return PasswordValidationError.LargeLength(maxPasswordLength)
        }
        // This flag skips every character-class rule, so after the length bounds any content
        // passes; it does not itself require the password to be digits.
        if (allowOnlyDigits) {
            return null
        }
        if (secureCheck) {
            if (!PasswordUtils.containsLowercaseLetter(password)) {
                return PasswordValidationError.NoLowercaseLetter
            }
            if (!PasswordUtils.containsUppercaseLetter(password)) {
                return PasswordValidationError.NoUppercaseLetter
            }
            if (!PasswordUtils.containsDigit(password)) {
                return PasswordValidationError.NoDigit
            }
            if (!PasswordUtils.containsSpecialCharacter(password)) {
                return PasswordValidationError.NoSpecialCharacter
            }
        } else {
            // Without secureCheck, a letters-only password fails here with NoDigitOrCharacter
            // before the letter check is reached.
            if (!PasswordUtils.containsNonLetter(password)) {
                return PasswordValidationError.NoDigitOrCharacter
            }
            if (!PasswordUtils.containsLetter(password)) {
                return PasswordValidationError.NoLetter
            }
        }
        return null
    }

    private val maxPasswordLength: Int
        get() = if (isVoicemailPin) PasswordConstants.PIN_MAX_PSW_LENGTH else PasswordConstants.MAX_PSW_LENGTH

    /**
     * PIN limits take precedence over secureCheck, and secureCheck changes only the minimum, never
     * the maximum.
     */
    private val minPasswordLength: Int
        get() = if (isVoicemailPin) PasswordConstants.PIN_MIN_PSW_LENGTH else if (secureCheck) PasswordConstants.MIN_PSW_LENGTH_SECURE else PasswordConstants.MIN_PSW_LENGTH
}
