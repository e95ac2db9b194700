package com.dortevik.android.asl.managers.web.adapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type

/**
 * Reads free-form call flow JSON (a callflow's "flow" tree and its module data) into maps and
 * lists, keeping whole numbers whole.
 *
 * Gson's default reading of `Map<String, Object>` turns every number into a Double, so a
 * timeout of 20 would be written back as 20.0 when the call flow is saved. Here integral numbers
 * become Int (or Long when they do not fit), other numbers Double; objects become
 * LinkedHashMap (key order kept), arrays ArrayList, JSON null stays null.
 */
class CallFlowDeserializer : JsonDeserializer<Map<String, Any?>> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Map<String, Any?> {
        if (json == null || !json.isJsonObject) return LinkedHashMap()
        @Suppress("UNCHECKED_CAST")
        return toValue(json) as Map<String, Any?>
    }

    private fun toValue(element: JsonElement): Any? = when {
        element.isJsonNull -> null
        element.isJsonObject -> LinkedHashMap<String, Any?>().apply {
            element.asJsonObject.entrySet().forEach { (key, value) -> put(key, toValue(value)) }
        }
        element.isJsonArray -> ArrayList<Any?>().apply {
            element.asJsonArray.forEach { add(toValue(it)) }
        }
        else -> toPrimitive(element.asJsonPrimitive)
    }

    private fun toPrimitive(primitive: JsonPrimitive): Any = when {
        primitive.isBoolean -> primitive.asBoolean
        primitive.isNumber -> toNumber(primitive.asString)
        else -> primitive.asString
    }

    private fun toNumber(text: String): Number {
        text.toLongOrNull()?.let { value ->
            return if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else value
        }
        return text.toDouble()
    }
}
