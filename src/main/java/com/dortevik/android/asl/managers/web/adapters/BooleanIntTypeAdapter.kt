/*
 * A Gson adapter converts between JSON and BooleanInt: reading peeks at the next token and picks a
 * branch by its kind, and writing emits a number or null.
 */
package com.dortevik.android.asl.managers.web.adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.dortevik.android.asl.models.BooleanInt

/**
 * Reads a [BooleanInt] from a JSON number (0 = false, anything else = true), a JSON boolean or a
 * string holding either ("1", "0", "true", "false"), and writes it back as 1 or 0.
 */
class BooleanIntTypeAdapter : TypeAdapter<BooleanInt>() {

    override fun write(out: JsonWriter, value: BooleanInt?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(if (value.value) 1 else 0)
        }
    }

    override fun read(reader: JsonReader): BooleanInt? {
        // Peeking picks the branch without consuming anything; each branch then consumes exactly
        // one value, so the reader stays aligned.
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            JsonToken.BOOLEAN -> BooleanInt(reader.nextBoolean())
            // Any nonzero number is true, for example 2 or 0.5; only 0 and 0.0 are false.
            JsonToken.NUMBER -> BooleanInt(reader.nextDouble() != 0.0)
            JsonToken.STRING -> parseString(reader.nextString())
            else -> {
                // Arrays and objects are skipped whole and read as null.
                reader.skipValue()
                null
            }
        }
    }

    private fun parseString(text: String): BooleanInt? {
        val trimmed = text.trim()
        if (trimmed.equals("true", ignoreCase = true)) return BooleanInt(true)
        if (trimmed.equals("false", ignoreCase = true)) return BooleanInt(false)
        // Other text is parsed as a number, so " 0 " gives false and "yes" gives null.
        return trimmed.toDoubleOrNull()?.let { BooleanInt(it != 0.0) }
    }
}
