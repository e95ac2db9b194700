package com.dortevik.android.asl.managers.web.adapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dortevik.android.asl.models.webapi.KazooUserWebModel
import java.lang.reflect.Type

/**
 * Reads the users answer of the hero endpoint into users keyed by user id.
 *
 * The users sit under "data", either as an object keyed by user id or as an array of user
 * documents (each keyed by its "id"). A bare object or array without the "data" envelope is read
 * the same way. Entries that are not JSON objects, and array items without an id, are skipped.
 */
class UsersDeserializer : JsonDeserializer<Map<String, KazooUserWebModel.Data>> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): Map<String, KazooUserWebModel.Data> {
        val users = LinkedHashMap<String, KazooUserWebModel.Data>()
        if (json == null || json.isJsonNull) return users
        val payload: JsonElement = json.asDataElement()

        if (payload.isJsonArray) {
            payload.asJsonArray.forEach { item ->
                if (item.isJsonObject) {
                    val id = item.asJsonObject.get(KEY_ID)?.takeIf { it.isJsonPrimitive }?.asString
                    if (!id.isNullOrEmpty()) {
                        users[id] = context.deserialize(item, KazooUserWebModel.Data::class.java)
                    }
                }
            }
        } else if (payload.isJsonObject) {
            payload.asJsonObject.entrySet().forEach { (id, value) ->
                if (value.isJsonObject) {
                    users[id] = context.deserialize(value, KazooUserWebModel.Data::class.java)
                }
            }
        }
        return users
    }

    private fun JsonElement.asDataElement(): JsonElement {
        if (isJsonObject) {
            val data = (this as JsonObject).get(KEY_DATA)
            if (data != null && (data.isJsonObject || data.isJsonArray)) return data
        }
        return this
    }

    private companion object {
        const val KEY_DATA = "data"
        const val KEY_ID = "id"
    }
}
