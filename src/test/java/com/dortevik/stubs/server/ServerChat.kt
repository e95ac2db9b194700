package com.dortevik.stubs.server

import com.google.gson.JsonObject

/** The seeded account's team chat on the server stand-in, as the chat tests read, change and restore it. */
object ServerChat {
    private val chat: ChatApi get() = StubServer.shared().chat()
    private val store: Store get() = StubServer.shared().store()
    val accountId: String get() = store.accountIdByName("Harbor Dental")

    /** The phone-system id of the account's user [extension]. */
    fun userId(extension: String): String = store.userIdByUsername(accountId, extension)

    /** Runs [block] and puts the channels, posts and drafts back as they were. */
    fun <T> restoring(block: () -> T): T {
        val copy = chat.snapshot()
        try {
            return block()
        } finally {
            chat.restore(copy)
        }
    }

    fun channel(displayName: String): JsonObject? =
        chat.channelsOf(accountId).firstOrNull { Json.str(it, "display_name") == displayName && it["delete_at"].asLong == 0L }

    /** The direct channel of the user 101 with [extension]. */
    fun directChannel(extension: String): JsonObject = chat.channelsOf(accountId).first {
        Json.str(it, "type") == "D" && chat.memberKazooIds(accountId, Json.str(it, "id")).contains(userId(extension))
    }

    /** The extensions of a channel's members. */
    fun memberExtensions(channelId: String): Set<String> =
        chat.memberKazooIds(accountId, channelId).map { id -> Json.str(store.list(accountId, Store.USERS) { Json.str(it, "id") == id }.single(), "username") }.toSet()

    fun messages(channelId: String): List<String> = chat.postsOf(channelId).map { Json.str(it, "message") }

    fun fileIds(channelId: String): List<String> = chat.postsOf(channelId).flatMap { p -> p.getAsJsonArray("file_ids").map { it.asString } }

    /** The user [extension] posts [message] from another device. */
    fun post(extension: String, channelId: String, message: String): JsonObject =
        chat.postAs(accountId, userId(extension), channelId, message)

    fun setStatus(extension: String, status: String?) = chat.setStatus(userId(extension), status)

    fun status(extension: String): String = chat.statusOf(userId(extension))
}
