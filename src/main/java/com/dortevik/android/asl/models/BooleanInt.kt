package com.dortevik.android.asl.models

/**
 * A flag the server sends as a number (0 is false, anything else true). BooleanIntTypeAdapter,
 * registered in WebAPIHelper's Gson, reads and writes it as 1 or 0.
 */
data class BooleanInt(val value: Boolean) {

    fun toInt(): Int = if (value) 1 else 0

    companion object {
        @JvmStatic
        fun fromInt(value: Int): BooleanInt = BooleanInt(value != 0)
    }
}
