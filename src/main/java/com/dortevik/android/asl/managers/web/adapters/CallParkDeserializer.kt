package com.dortevik.android.asl.managers.web.adapters

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dortevik.android.asl.models.webapi.CallflowsParkModel
import java.lang.reflect.Type

/**
 * Reads the park-and-retrieve callflows answer
 * (`{"data":[{"featurecode":{"name":"park_and_retrieve","number":"3"}, ...}]}`).
 *
 * The server gives the feature code number as a string, and it may carry the star of the dialled
 * code ("*3"); the model wants the number itself. Each featurecode number is rewritten to the
 * integer of its digits (dropped when it has none) before the answer is read into the model.
 */
class CallParkDeserializer : JsonDeserializer<CallflowsParkModel> {

    /** Plain Gson: the model must not be read back through this deserializer. */
    private val gson = Gson()

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): CallflowsParkModel? {
        if (json == null || json.isJsonNull) return null
        val copy = json.deepCopy()
        if (copy.isJsonObject) {
            copy.asJsonObject.get(KEY_DATA)
                ?.takeIf { it.isJsonArray }
                ?.asJsonArray
                ?.forEach { item -> if (item.isJsonObject) normalizeFeatureCode(item.asJsonObject) }
        }
        return gson.fromJson(copy, CallflowsParkModel::class.java)
    }

    private fun normalizeFeatureCode(item: JsonObject) {
        val featureCode = item.get(KEY_FEATURE_CODE)?.takeIf { it.isJsonObject }?.asJsonObject ?: return
        val number = featureCode.get(KEY_NUMBER) ?: return
        if (!number.isJsonPrimitive || number.asJsonPrimitive.isNumber) return
        val digits = number.asString.filter { it.isDigit() }
        val value = digits.toIntOrNull()
        if (value == null) {
            featureCode.remove(KEY_NUMBER)
        } else {
            featureCode.add(KEY_NUMBER, JsonPrimitive(value))
        }
    }

    private companion object {
        const val KEY_DATA = "data"
        const val KEY_FEATURE_CODE = "featurecode"
        const val KEY_NUMBER = "number"
    }
}
