/*
 * Cleans typed keypad input down to digits, '+', '*' and '#'. It splits the result at the first
 * digit: every '+' is removed from the digit part, and from the prefix except its final character.
 * Input without digits keeps only its last '+'.
 */
package com.dortevik.mobile.ui.keypad

class PhoneNumberFormatter {

    companion object {
        private const val REGEX_PHONE_NUMBER = "[^+#*0-9]"
        private const val PLUS_SYMBOL = "+"

        fun format(number: String): String {
            // Removes every other character. For example, '+1 (23)' becomes '+123'.
            val reg = number.replace(Regex(REGEX_PHONE_NUMBER), "")
            if (reg.isEmpty()) return reg

            var digitIndex = -1
            for ((index, symbol) in reg.withIndex()) {
                if (symbol.isDigit()) {
                    digitIndex = index
                    break
                }
            }

            // No digits at all, only symbols like '+*#+#'.
            if (digitIndex == -1) return removeAllPlusesExceptLast(reg)

            // Example '*+#5+6': the first digit is at index 3, the prefix '*+#' becomes '*#' and
            // the rest '5+6' becomes '56', giving '*#56'.
            val prefix = getNumberPrefix(digitIndex, reg)
            val number = reg.substring(digitIndex).replace(PLUS_SYMBOL, "")

            return prefix + number
        }

        private fun getNumberPrefix(prefixLength: Int, number: String): String {
            return if (prefixLength > 0) {
                // Removes '+' from every prefix character except the last, which is kept as it is.
                // So '++1' yields the prefix '+'.
                number.substring(0, prefixLength - 1).replace(PLUS_SYMBOL, "") + number[prefixLength - 1]
            } else {
                ""
            }
        }

        private fun removeAllPlusesExceptLast(str: String): String {
            var lastPlusSymbolIndex = -1
            for (index in (str.length - 1) downTo 0) {
                if (str[index] == '+') {
                    lastPlusSymbolIndex = index
                    break
                }
            }
            return when {
                // A last '+' at index 0, or no '+' at all, leaves the string unchanged. Otherwise
                // earlier pluses are dropped, so '+*#+#' becomes '*#+#'.
                lastPlusSymbolIndex > 0 -> str.substring(0, lastPlusSymbolIndex).replace(PLUS_SYMBOL, "") + str.substring(lastPlusSymbolIndex)
                else -> str
            }
        }
    }
}
