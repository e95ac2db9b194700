/*
 * Holds the length limits for passwords and PINs as compile-time constants.
 */
package com.dortevik.android.asl.utils

object PasswordConstants {
    const val MIN_PSW_LENGTH = 8
    const val MAX_PSW_LENGTH = 64
    const val MIN_PSW_LENGTH_SECURE = 10
    const val PIN_MIN_PSW_LENGTH = 3
    const val PIN_MAX_PSW_LENGTH = 6
}
