/*
 * Character-class checks for password and PIN strings, plus regex patterns for the allowed
 * characters. Each scan helper returns true at the first matching character and returns false for
 * an empty string. The letter and case tests use Unicode-aware Char functions, so non-ASCII
 * letters count too.
 */
package com.dortevik.android.asl.utils

object PasswordUtils {
    /**
     * The +? quantifier matches one or more characters. The pattern has no anchors, so whether it
     * must match the whole string depends on how it is applied.
     */
    const val PATTERN_PIN = "[0-9]+?"
    const val PATTERN_PASSWORD = "[A-Za-z0-9~`!@#\$%\\\\^&*()_+=|{}\\[\\]:;\"<>,.?/\\s'-]+?"

    /**
     * Holds the same symbol set as PATTERN_PASSWORD, minus letters, digits and whitespace. One
     * match anywhere in the string makes containsSpecialCharacter return true.
     */
    private const val PATTERN_SPECIAL_CHARACTERS = "[~`!@#\$%\\\\^&*()_+=|{}\\[\\]:;\"<>,.?/'-]"

    @JvmStatic
    fun isContainingNonAlphabetic(str: String): Boolean {
        for (i in 0..str.length - 1) {
            if (!str[i].isLetter()) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isContainingAlphabetic(str: String): Boolean {
        for (i in 0..str.length - 1) {
            if (str[i].isLetter()) {
                return true
            }
        }
        return false
    }

    /**
     * Character.isDigit also accepts non-ASCII decimal digits, so such a string still counts as
     * digits only.
     */
    @JvmStatic
    fun isNotDigitsOnly(str: String): Boolean {
        var i = 0
        val length = str.length
        while (i < length) {
            if (!Character.isDigit(str[i])) {
                return true
            }
            i++
        }
        return false
    }

    @JvmStatic
    fun containsNonLetter(str: String): Boolean {
        for (element in str) {
            if (!element.isLetter()) return true
        }
        return false
    }

    @JvmStatic
    fun containsLetter(str: String): Boolean {
        for (i in str.indices) {
            if (str[i].isLetter()) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun containsLowercaseLetter(str: String): Boolean {
        for (c: Char in str) {
            // Non-letters are skipped, so digits and symbols can never produce a match.
            if (!c.isLetter()) continue
            if (c.isLowerCase()) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun containsUppercaseLetter(str: String): Boolean {
        for (c: Char in str) {
            if (!c.isLetter()) continue
            if (c.isUpperCase()) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun containsSpecialCharacter(str: String): Boolean {
        return Regex(PATTERN_SPECIAL_CHARACTERS).containsMatchIn(str)
    }

    @JvmStatic
    fun containsDigit(str: String): Boolean {
        for (element in str) {
            if (element.isDigit()) return true
        }
        return false
    }

}
