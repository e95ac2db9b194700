package com.dortevik.android.asl.managers.web.adapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.dortevik.android.asl.models.webapi.KazooDeviceModel
import java.lang.reflect.Type

/**
 * Reads a devices listing into a list of devices. The devices are the array under "data" (or the
 * root array when there is no envelope); items that are not JSON objects are skipped. Anything
 * else gives an empty list.
 */
class DevicesDeserializer : JsonDeserializer<List<KazooDeviceModel>> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): List<KazooDeviceModel> {
        if (json == null || json.isJsonNull) return emptyList()
        val array = when {
            json.isJsonArray -> json.asJsonArray
            json.isJsonObject -> json.asJsonObject.get("data")?.takeIf { it.isJsonArray }?.asJsonArray
            else -> null
        } ?: return emptyList()

        return array.filter { it.isJsonObject }
            .map { context.deserialize<KazooDeviceModel>(it, KazooDeviceModel::class.java) }
    }
}
