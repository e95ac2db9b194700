/*
 * Returns the given number string unchanged through a companion function.
 */
package com.dortevik.android.asl.utils

class FormattedNumberWrapper {

    companion object {
        fun formatToNationalNumber(number: String): String {
            return number
        }
    }
}
