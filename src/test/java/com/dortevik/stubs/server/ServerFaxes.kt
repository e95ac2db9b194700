package com.dortevik.stubs.server

import com.google.gson.JsonObject

/** The seeded account's faxes on the server stand-in, as the tests of sending read and restore them. */
object ServerFaxes {
    private val store: Store get() = StubServer.shared().store()
    private val accountId: String get() = store.accountIdByName("Harbor Dental")

    /** The faxes of a folder ("inbox" or "outbox"), as the server keeps them. */
    fun faxes(folder: String): List<JsonObject> =
        store.list(accountId, FaxesApi.FAXES) { Json.str(it, "folder") == folder }

    fun delete(faxId: String) {
        store.delete(accountId, FaxesApi.FAXES, faxId)
    }
}
