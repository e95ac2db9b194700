/*
 * Turns a JSON response into a list of ParkedSlot by reading the object at data.slots. Each key of
 * that object is a slot number, and each value holds that slot's fields.
 */
package com.dortevik.android.asl.managers.web.adapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.dortevik.android.asl.models.webapi.ParkedSlot

import java.lang.reflect.Type

class ParkedCallsDeserializer : JsonDeserializer<List<ParkedSlot>> {
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): List<ParkedSlot> {
        // If json is null or "data" or "slots" is missing, the result is an empty list instead of
        // an error.
        val slotsJson =
                json?.asJsonObject?.getAsJsonObject("data")?.getAsJsonObject("slots") ?: return emptyList()
        // Keys that are not integers are skipped, so "701" becomes slot 701 and "total" is
        // dropped. The list follows the key order in the JSON, and any absent field comes through
        // as null.
        return slotsJson.entrySet().mapNotNull {
            it.key.toIntOrNull()?.let { number ->
                ParkedSlot(number,
                        it.value.asJsonObject.getAsJsonPrimitive("attended")?.asBoolean,
                        it.value.asJsonObject.getAsJsonPrimitive("call_id")?.asString,
                        it.value.asJsonObject.getAsJsonPrimitive("cid_name")?.asString,
                        it.value.asJsonObject.getAsJsonPrimitive("call_id")?.asString,
                        it.value.asJsonObject.getAsJsonPrimitive("slot_call_id")?.asString,
                        it.value.asJsonObject.getAsJsonPrimitive("parked_number")?.asString)
            }
        }
    }
}
