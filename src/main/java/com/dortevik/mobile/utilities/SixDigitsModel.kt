package com.dortevik.mobile.utilities

/**
 * The digits of a six-digit verification code as the user types it. Listeners hear every change.
 */
class SixDigitsModel {

    interface Listener {
        fun onChanged(data: SixDigitsModel)
    }

    private val digits = mutableListOf<Int>()
    private val listeners = mutableListOf<Listener>()

    val size: Int
        get() = digits.size

    operator fun get(index: Int): Int? = digits.getOrNull(index)

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    /**
     * Ignored once six digits are there, or for a value that is not a digit.
     */
    fun add(digit: Int) {
        if (digits.size < CODE_LENGTH && digit in 0..9) {
            digits.add(digit)
            notifyChanged()
        }
    }

    fun removeLast() {
        if (digits.isNotEmpty()) {
            digits.removeAt(digits.lastIndex)
            notifyChanged()
        }
    }

    /**
     * Replaces the digits with the first six digits of [code].
     */
    fun set(code: String) {
        digits.clear()
        code.filter { it.isDigit() }.take(CODE_LENGTH).forEach { digits.add(it.digitToInt()) }
        notifyChanged()
    }

    override fun toString(): String = digits.joinToString("")

    private fun notifyChanged() {
        listeners.forEach { it.onChanged(this) }
    }

    private companion object {
        const val CODE_LENGTH = 6
    }
}
