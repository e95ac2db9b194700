package com.dortevik.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The seeded account's voicemail messages, greetings and recordings on the server stand-in, as the
 * tests of the voicemail and recording jobs read them and put them back.
 */
object ServerMedia {
    private val store: Store get() = StubServer.shared().store()
    private val accountId: String get() = store.accountIdByName("Harbor Dental")

    private fun box(name: String): Store.Doc =
        store.rawList(accountId, Store.VMBOXES) { Json.str(it, "name") == name }.single()
            .let { store.doc(accountId, Store.VMBOXES, Json.str(it, "id")) }

    /** The folder of each message of the box [boxName], by caller name. */
    fun folders(boxName: String): Map<String, String> =
        (box(boxName).json.get("pvt_messages") as JsonArray).associate {
            Json.str(it.asJsonObject, "caller_id_name") to Json.str(it.asJsonObject, "folder")
        }

    /** Runs [block] and puts the messages of every box back as they were before it. */
    fun keepingVoicemails(block: () -> Unit) {
        val saved = store.rawList(accountId, Store.VMBOXES, null).associate { Json.str(it, "id") to it.get("pvt_messages").deepCopy() }
        try {
            block()
        } finally {
            saved.forEach { (id, messages) -> store.setPrivate(accountId, Store.VMBOXES, id, "pvt_messages", messages) }
        }
    }

    /** Leaves a new message from [caller] in the box [boxName], as a call to the box does. */
    fun leaveMessage(boxName: String, caller: String) {
        val box = box(boxName)
        val messages = box.json.get("pvt_messages").deepCopy() as JsonArray
        messages.add(Json.obj("media_id", "202612-" + Json.randomHex(8), "caller_id_name", caller,
            "caller_id_number", "+16175550199", "timestamp", 63964300000L, "length", 5000, "folder", "new"))
        store.setPrivate(accountId, Store.VMBOXES, box.id, "pvt_messages", messages)
    }

    /** The spoken texts of the account's media documents (greetings). */
    fun spokenTexts(): List<String> = store.list(accountId, Store.MEDIA, null).mapNotNull { Json.str(it, "tts.text") }

    /** The media document (greeting) that the box [boxName] plays, or null for the default one. */
    fun boxGreeting(boxName: String): JsonObject? =
        Json.str(box(boxName).json, "media.unavailable")?.let { store.doc(accountId, Store.MEDIA, it).view() }

    /**
     * Runs [block] and removes the media documents (greetings) that it added, and puts back the
     * greeting of the box [boxName].
     */
    fun keepingGreetings(boxName: String, block: () -> Unit) {
        val before = store.list(accountId, Store.MEDIA, null).map { Json.str(it, "id") }
        val media = box(boxName).json.get("media").deepCopy()
        try {
            block()
        } finally {
            store.patch(accountId, Store.VMBOXES, box(boxName).id, Json.obj("media", media))
            store.list(accountId, Store.MEDIA, null).map { Json.str(it, "id") }.filter { it !in before }
                .forEach { store.delete(accountId, Store.MEDIA, it) }
        }
    }
}
