package com.dortevik.stubs.server

import com.google.gson.JsonObject

/** The SMS box's messages on the server stand-in, as the messaging tests read and restore them. */
object ServerMessaging {
    private val store: Store get() = StubServer.shared().store()

    private fun account() = store.account(store.accountIdByName("Harbor Dental"))

    /** The box's messages as the server keeps them (deleted ones marked "deleted"). */
    fun messages(): List<JsonObject> = synchronized(store) {
        account().collections[MessagingApi.MESSAGES]!!.values.map { it.json.deepCopy().apply { addProperty("id", it.id) } }
    }

    fun message(id: String): JsonObject = messages().first { it.get("id").asString == id }

    /** The box's MMS media as the server keeps it, by id (the uploaded bytes in "pvt_content", base64). */
    fun media(): Map<String, JsonObject> = synchronized(store) {
        account().collections[MessagingApi.MEDIA]!!.mapValues { it.value.json.deepCopy() }
    }

    /** The box's scheduled messages as the server keeps them. */
    fun scheduled(): List<JsonObject> = synchronized(store) {
        account().collections[ScheduledMessagingApi.DELAYED]!!.values.map { it.json.deepCopy().apply { addProperty("id", it.id) } }
    }

    /** Whether the user's SMS alerts of the box [boxId] are on, as the server keeps them. */
    fun alerts(boxId: String): Boolean = synchronized(store) {
        Json.bool(account().collections[Store.SMS_BOXES]!![boxId]!!.json, "notifications.messages", true)
    }

    fun setAlerts(boxId: String, on: Boolean) = synchronized(store) {
        Json.childObject(account().collections[Store.SMS_BOXES]!![boxId]!!.json, "notifications").addProperty("messages", on)
    }

    /**
     * An SMS from [from] that the box receives now, as the carrier hands it to the server; it is
     * stamped on the server's clock, so that it is later than the app's last look for changes.
     */
    fun receive(from: String, text: String) {
        val id = Json.newId()
        synchronized(store) {
            val now = MessagingApi.tick()
            account().collections[MessagingApi.MESSAGES]!![id] = Store.Doc(id, Json.obj(
                "localNumber", "16175550101", "remoteNumbers", com.google.gson.JsonArray().apply { add(from) },
                "from", from, "direction", 1, "text", text, "state", "DELIVERED", "created", now, "updated", now))
        }
    }

    /** The thread with [remote] alone, as another of the user's devices deletes it: its messages are kept as deleted ones, changed now. */
    fun deleteThread(remote: String) = synchronized(store) {
        val now = MessagingApi.tick()
        account().collections[MessagingApi.MESSAGES]!!.values.map { it.json }
            .filter { it.getAsJsonArray("remoteNumbers").map { n -> n.asString } == listOf(remote) }
            .forEach { it.addProperty("deleted", true); it.addProperty("updated", now) }
    }

    /**
     * Runs [block] and gives the account its messages, thread marks, media and scheduled messages back as they were,
     * changed now, so that the app's next look for changes takes them.
     */
    fun <T> keeping(block: () -> T): T {
        val names = listOf(MessagingApi.MESSAGES, MessagingApi.THREADS, MessagingApi.MEDIA, ScheduledMessagingApi.DELAYED, ScheduledMessagingApi.CAMPAIGNS, ScheduledMessagingApi.JOBS)
        val kept = synchronized(store) { names.associateWith { LinkedHashMap(account().collections.getOrPut(it) { LinkedHashMap() }.mapValues { (_, d) -> d.json.deepCopy() }) } }
        try {
            return block()
        } finally {
            synchronized(store) {
                val now = MessagingApi.tick()
                // Messages made in the meantime stay as deleted ones, so the app drops them too.
                val added = account().collections[MessagingApi.MESSAGES]!!.filterKeys { it !in kept[MessagingApi.MESSAGES]!! }
                for ((name, docs) in kept) {
                    account().collections[name] = LinkedHashMap(docs.mapValues { (id, json) ->
                        Store.Doc(id, json.deepCopy().apply { if (has("updated")) addProperty("updated", now) })
                    })
                }
                added.forEach { (id, doc) ->
                    account().collections[MessagingApi.MESSAGES]!![id] = Store.Doc(id, doc.json.deepCopy().apply {
                        addProperty("deleted", true)
                        addProperty("updated", now)
                    })
                }
            }
        }
    }
}
