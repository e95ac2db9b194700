package com.dortevik.android.asl.blocklists.data.webapi.models

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.Streams
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * One block list: `{"data":{"id","name","numbers":{"+15551234567":{}}}}`. In a PATCH body a number
 * mapped to an empty object is added and a number mapped to null is removed, so the numbers are
 * written with their nulls.
 */
data class BlockedNumbersWebModel(
    @SerializedName("data")
    val data: Data?
) {
    data class Data(
        @SerializedName("numbers")
        @JsonAdapter(NumbersAdapter::class)
        val numbers: Map<String, JsonObject?>?,
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("name")
        val name: String? = null
    )

    class NumbersAdapter : TypeAdapter<Map<String, JsonObject?>>() {
        /** Gson hands a null map to its own null handling (the adapter is null-safe). */
        override fun write(out: JsonWriter, value: Map<String, JsonObject?>) {
            val serializeNulls = out.serializeNulls
            out.serializeNulls = true
            try {
                out.beginObject()
                value.forEach { (number, entry) ->
                    out.name(number)
                    if (entry == null) out.nullValue() else Streams.write(entry, out)
                }
                out.endObject()
            } finally {
                out.serializeNulls = serializeNulls
            }
        }

        override fun read(reader: JsonReader): Map<String, JsonObject?> {
            return JsonParser.parseReader(reader).asJsonObject.entrySet().associate { (number, entry) ->
                number to entry.takeIf { it.isJsonObject }?.asJsonObject
            }
        }
    }
}
