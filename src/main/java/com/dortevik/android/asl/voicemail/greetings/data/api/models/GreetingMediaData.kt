/*
 * Gson uses the hand-written Adapter for GreetingMediaData in place of field reflection, since the
 * body nests the single media id three objects deep. write emits the whole path with a forced JSON
 * null when the id is null; read walks the same path and ignores every other key.
 */
package com.dortevik.android.asl.voicemail.greetings.data.api.models

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * PATCH body that sets the greeting a voicemail box plays when the user is unavailable:
 * `{"data":{"media":{"unavailable":<media id>}}}`. A null media id is written as JSON null, which
 * removes the custom greeting so the default one plays.
 */
@JsonAdapter(GreetingMediaData.Adapter::class)
data class GreetingMediaData(
    val unavailableMediaId: String?
) {
    class Adapter : TypeAdapter<GreetingMediaData>() {
        override fun write(out: JsonWriter, value: GreetingMediaData?) {
            if (value == null) {
                out.nullValue()
                return
            }
            // A JsonWriter that does not serialize nulls drops a name followed by nullValue, which
            // would omit the "unavailable" key entirely; the writer's own setting is put back in
            // finally, even when writing throws.
            val serializeNulls = out.serializeNulls
            out.serializeNulls = true
            try {
                out.beginObject()
                out.name(KEY_DATA).beginObject()
                out.name(KEY_MEDIA).beginObject()
                out.name(KEY_UNAVAILABLE)
                if (value.unavailableMediaId == null) out.nullValue() else out.value(value.unavailableMediaId)
                out.endObject()
                out.endObject()
                out.endObject()
            } finally {
                out.serializeNulls = serializeNulls
            }
        }

        override fun read(reader: JsonReader): GreetingMediaData? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            var mediaId: String? = null
            reader.beginObject()
            while (reader.hasNext()) {
                // A key is entered only when its value is an object; any other key or shape is
                // skipped with skipValue, so extra fields such as the box id are ignored.
                if (reader.nextName() == KEY_DATA && reader.peek() == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        if (reader.nextName() == KEY_MEDIA && reader.peek() == JsonToken.BEGIN_OBJECT) {
                            reader.beginObject()
                            while (reader.hasNext()) {
                                // Only a string value is taken; a JSON null or number there is
                                // skipped and the id stays null, and if the key appears twice the
                                // last string wins. Example:
                                // {"data":{"media":{"unavailable":null}}} reads back as
                                // GreetingMediaData(null).
                                if (reader.nextName() == KEY_UNAVAILABLE && reader.peek() == JsonToken.STRING) {
                                    mediaId = reader.nextString()
                                } else {
                                    reader.skipValue()
                                }
                            }
                            reader.endObject()
                        } else {
                            reader.skipValue()
                        }
                    }
                    reader.endObject()
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
            // An object is returned even when data or media is missing.
            return GreetingMediaData(mediaId)
        }
    }

    companion object {
        private const val KEY_DATA = "data"
        private const val KEY_MEDIA = "media"
        private const val KEY_UNAVAILABLE = "unavailable"
    }
}

/**
 * A voicemail box document as far as its greeting goes: `{"data":{"id","media":{"unavailable"}}}`.
 */
data class VmBoxGreetingResponse(
    @com.google.gson.annotations.SerializedName("data")
    val data: Data?
) {
    data class Data(
        @com.google.gson.annotations.SerializedName("id")
        val id: String?,
        @com.google.gson.annotations.SerializedName("media")
        val media: Media?
    )

    data class Media(
        @com.google.gson.annotations.SerializedName("unavailable")
        val unavailable: String?
    )
}
