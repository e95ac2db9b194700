package com.dortevik.android.asl.managers.web.adapters

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes free-form call flow JSON built by [CallFlowDeserializer] (maps, lists, strings, numbers,
 * booleans) back out unchanged: whole numbers stay whole and map entries with null values are
 * written as JSON null, so a saved call flow keeps every key it was read with. Values of other
 * types are handed to Gson.
 */
class CallFlowSerializer : JsonSerializer<Map<String, Any?>> {

    override fun serialize(
        src: Map<String, Any?>?,
        typeOfSrc: Type?,
        context: JsonSerializationContext
    ): JsonElement {
        if (src == null) return JsonNull.INSTANCE
        return toElement(src, context)
    }

    private fun toElement(value: Any?, context: JsonSerializationContext): JsonElement = when (value) {
        null -> JsonNull.INSTANCE
        is JsonElement -> value
        is Map<*, *> -> JsonObject().apply {
            value.forEach { (key, item) -> add(key.toString(), toElement(item, context)) }
        }
        is Collection<*> -> JsonArray().apply { value.forEach { add(toElement(it, context)) } }
        is Array<*> -> JsonArray().apply { value.forEach { add(toElement(it, context)) } }
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(normalize(value))
        is String -> JsonPrimitive(value)
        is Char -> JsonPrimitive(value)
        else -> context.serialize(value)
    }

    /** A Double or Float holding a whole number is written without the fraction. */
    private fun normalize(number: Number): Number {
        if (number is Double || number is Float) {
            val d = number.toDouble()
            if (!d.isInfinite() && !d.isNaN() && d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE) {
                return d.toLong()
            }
        }
        return number
    }
}
