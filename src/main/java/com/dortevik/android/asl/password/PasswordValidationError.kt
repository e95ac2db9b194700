package com.dortevik.android.asl.password

/**
 * The first rule a new password breaks, as found by [PasswordChecker].
 */
sealed class PasswordValidationError {
    /** Shorter than [allowedMinLength] characters. */
    class ShortLength(val allowedMinLength: Int) : PasswordValidationError()

    /** Longer than [allowedMaxLength] characters. */
    class LargeLength(val allowedMaxLength: Int) : PasswordValidationError()

    object NoLetter : PasswordValidationError()
    object NoDigitOrCharacter : PasswordValidationError()
    object NoLowercaseLetter : PasswordValidationError()
    object NoUppercaseLetter : PasswordValidationError()
    object NoDigit : PasswordValidationError()
    object NoSpecialCharacter : PasswordValidationError()
}
