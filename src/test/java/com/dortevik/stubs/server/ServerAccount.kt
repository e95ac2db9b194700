package com.dortevik.stubs.server

import com.google.gson.JsonNull
import com.google.gson.JsonObject

/**
 * Server-side state of the seeded user on the server stand-in, as the tests of the device limit and
 * of the forced password update set it up and take it down.
 */
object ServerAccount {
    private val store: Store get() = StubServer.shared().store()

    private fun ids(): Pair<String, String> {
        val accountId = store.accountIdByName("Harbor Dental")
        return accountId to store.userIdByUsername(accountId, "101")
    }

    /** The hardware ids of the user's app devices (the phones the user has signed in on). */
    fun phoneIds(): List<String> {
        val (accountId, userId) = ids()
        return store.getDevices(accountId)
            .filter { Json.str(it, "owner_id") == userId && Json.str(it, "hw_id") != null }
            .map { Json.str(it, "hw_id") }
    }

    /** Registers other phones of the user until the server's limit is reached; returns their names. */
    fun fillUpWithOtherPhones(): List<String> {
        val (accountId, userId) = ids()
        return (phoneIds().size until store.maxAppDevicesPerUser()).map { i ->
            val name = "Other phone ${i + 1}"
            store.createDevice(accountId, Json.obj(
                "name", name, "owner_id", userId, "hw_id", "other-phone-${i + 1}",
                "device_type", "sip_device", "enabled", true))
            name
        }
    }

    /** Removes the user's phones other than [keep], as unlinking them from another phone does. */
    fun removePhonesExcept(keep: String) {
        val (accountId, userId) = ids()
        store.getDevices(accountId)
            .filter { Json.str(it, "owner_id") == userId && Json.str(it, "hw_id").let { hw -> hw != null && hw != keep } }
            .forEach { store.delete(accountId, Store.DEVICES, Json.str(it, "id")) }
    }

    /** The user's password, and whether the account keeps voicemail PIN and password in sync. */
    fun setPassword(password: String, pinPassSync: Boolean) {
        val (accountId, userId) = ids()
        store.setPassword(accountId, userId, password)
        store.account(accountId).configs["voicemail"]!!.addProperty("pin_pass_sync", pinPassSync)
    }

    fun password(): String = ids().let { (accountId, userId) -> store.getPassword(accountId, userId) }

    /** Ends every session on the server, as its expiry does. */
    fun expireSessions() = store.expireAllTokens()

    /** The server's device record of the phone [phoneId], or null when it has none. */
    fun phoneDevice(phoneId: String): JsonObject? =
        store.getDevices(ids().first).firstOrNull { Json.str(it, "hw_id") == phoneId }

    /** The code that the server last texted to the cellular number given on the phone [phoneId]. */
    fun textedCode(phoneId: String): String? =
        phoneDevice(phoneId)?.let { store.getCellularCode(ids().first, Json.str(it, "id")) }

    /** The code that the web API last sent the user to verify them for messaging (MFA), or null. */
    fun mfaCode(): String? = ids().let { (accountId, userId) -> store.getMfaCode(accountId, userId) }

    /** The user's Do Not Disturb on the server. */
    fun doNotDisturb(): Boolean = ids().let { (accountId, userId) ->
        store.getUser(accountId, userId).getAsJsonObject("do_not_disturb")?.get("enabled")?.asBoolean == true
    }

    fun setDoNotDisturb(enabled: Boolean) {
        val (accountId, userId) = ids()
        store.updateUser(accountId, userId, Json.obj("do_not_disturb", Json.obj("enabled", enabled)))
    }

    /** The new (unheard) messages in the user's own voicemail boxes. */
    fun newVoicemails(): Int = ids().let { (accountId, userId) ->
        store.rawList(accountId, Store.VMBOXES) { Json.str(it, "owner_id") == userId }
            .sumOf { box -> box.getAsJsonArray("pvt_messages").count { Json.str(it.asJsonObject, "folder") == "new" } }
    }

    /** The numbers of the account's block list of that name, as the server keeps them. */
    fun blockedNumbers(list: String = "Default Blacklist"): Set<String> =
        store.list(ids().first, Store.BLACKLISTS, null).first { Json.str(it, "name") == list }
            .getAsJsonObject("numbers").keySet()

    /** Takes [number] off the account's default block list, as an administrator would. */
    fun unblock(number: String) = setBlocked(number, com.google.gson.JsonNull.INSTANCE)

    /** Puts [number] on the account's default block list, as an administrator would. */
    fun block(number: String) = setBlocked(number, JsonObject())

    private fun setBlocked(number: String, entry: com.google.gson.JsonElement) {
        val list = store.list(ids().first, Store.BLACKLISTS, null).first { Json.str(it, "name") == "Default Blacklist" }
        val numbers = JsonObject().apply { add(number, entry) }
        store.patch(ids().first, Store.BLACKLISTS, Json.str(list, "id"), JsonObject().apply { add("numbers", numbers) })
    }

    /** Turns one of the user's mobile features ("fax_enabled", "sms_enabled") on or off. */
    fun setMobileFeature(feature: String, enabled: Boolean) {
        val (accountId, userId) = ids()
        synchronized(store) { store.doc(accountId, Store.USERS, userId).json.getAsJsonObject("pvt_mobile_features").addProperty(feature, enabled) }
    }

    /** A live call of the user with [number] on the server, as its switch lists it (its SIP Call-ID [sipCallId]). */
    fun addChannel(uuid: String, number: String, sipCallId: String = uuid, name: String? = null) = ids().let { (accountId, userId) ->
        store.addChannel(accountId, Json.obj("uuid", uuid, "call_id", sipCallId, "owner_id", userId,
            "caller_id_number", number, "destination", "101").apply { name?.let { addProperty("caller_id_name", it) } })
    }

    /** The caller of the live call [uuid] hangs up before it is answered; the server keeps it as missed. */
    fun hangUpUnanswered(uuid: String) = store.hangUpUnanswered(ids().first, uuid)

    /** Deletes the server's records of the call [callId]. */
    fun deleteCallRecords(callId: String) = ids().first.let { accountId ->
        store.list(accountId, Store.CDRS) { Json.str(it, "call_id") == callId }
            .forEach { store.delete(accountId, Store.CDRS, Json.str(it, "id")) }
    }

    fun channel(uuid: String): JsonObject? = store.channel(ids().first, uuid)?.deepCopy()

    fun removeChannel(uuid: String) = store.removeChannel(ids().first, uuid)

    /** The id of the account's user with extension [username]. */
    fun userId(username: String): String = ids().first.let { store.userIdByUsername(it, username) }

    /** Renames a user on the server, as an administrator does elsewhere. */
    fun renameUser(userId: String, firstName: String) {
        store.updateUser(ids().first, userId, Json.obj("first_name", firstName))
    }

    /** The shared book's entries (the SPEED_DIAL phone book): each name with its numbers. */
    fun sharedBook(): Map<String, List<String>> =
        store.list(ids().first, PhoneBooksApi.PHONE_BOOKS) { Json.str(it, "name") == "SPEED_DIAL" }.single()
            .getAsJsonArray("entries").associate { e ->
                Json.str(e.asJsonObject, "name") to e.asJsonObject.getAsJsonArray("numbers").map { it.asString }
            }

    /** Runs [block] and gives the account its phone books back as they were. */
    fun <T> keepingPhoneBooks(block: () -> T): T {
        val books = store.account(ids().first).collections[PhoneBooksApi.PHONE_BOOKS]!!
        val kept = books.mapValues { (id, doc) -> doc.json.deepCopy().also { it.addProperty("id", id) } }
        try {
            return block()
        } finally {
            synchronized(store) { kept.forEach { (id, json) -> books[id] = Store.Doc(id, json.deepCopy()) } }
        }
    }

    /** A call from [number] ([name]) parked in [slot] of the account's park. */
    fun parkCall(slot: Int, number: String, name: String) = store.parkCall(ids().first, slot.toString(),
        Json.obj("call_id", "parked-$slot", "slot_call_id", "parked-$slot", "cid_name", name, "parked_number", number, "attended", false))

    fun unparkCall(slot: Int) = store.unparkCall(ids().first, slot.toString())

    /** The user's document on the server, and a change to it as an administrator makes it. */
    fun user(): JsonObject = ids().let { (accountId, userId) -> store.getUser(accountId, userId) }

    fun patchUser(patch: JsonObject) {
        store.updateUser(ids().first, ids().second, patch)
    }

    /** Changes the device of the phone [phoneId] on the server (its name, its settings). */
    fun patchPhoneDevice(phoneId: String, patch: JsonObject) {
        store.patch(ids().first, Store.DEVICES, Json.str(phoneDevice(phoneId)!!, "id"), patch)
    }

    /**
     * Runs [block], then puts the [keys] of the phone [phoneId]'s device back as they were. A patch
     * merges into what is there, so what [block] added inside them is dropped by a null.
     */
    fun <T> keepingPhoneDevice(phoneId: String, vararg keys: String, block: () -> T): T {
        fun picked() = phoneDevice(phoneId)!!.let { device -> JsonObject().apply { keys.forEach { add(it, device.get(it).deepCopy()) } } }
        val given = picked()
        fun undo(now: JsonObject, was: JsonObject): JsonObject = was.deepCopy().apply {
            now.entrySet().forEach { (key, value) ->
                val old = was.get(key)
                if (old == null) add(key, JsonNull.INSTANCE)
                else if (old.isJsonObject && value.isJsonObject) add(key, undo(value.asJsonObject, old.asJsonObject))
            }
        }
        try {
            return block()
        } finally {
            patchPhoneDevice(phoneId, undo(picked(), given))
        }
    }

    /** The cellular bridge calls that the app asked the server for, oldest first. */
    fun cellularCalls(): List<JsonObject> = store.getCellularCalls(ids().first)

    /** The push tokens registered (ooma_push/register) on the device of the phone [phoneId]. */
    fun pushTokens(phoneId: String): List<String> =
        store.getPushRegistrations(ids().first, Json.str(phoneDevice(phoneId)!!, "id")).map { Json.str(it.asJsonObject, "token") }

    /** When [token] was last registered (ooma_push/register) on the device of the phone [phoneId]; null when it isn't. */
    fun pushRegisteredAt(phoneId: String, token: String): java.time.Instant? =
        store.getPushRegistrations(ids().first, Json.str(phoneDevice(phoneId)!!, "id")).map { it.asJsonObject }
            .firstOrNull { Json.str(it, "token") == token }?.let { java.time.Instant.parse(Json.str(it, "registered_at")) }
}
