package com.dortevik.stubs.server

/** The seeded user's phones on the server stand-in, as a test of the device limit sets them up. */
object ServerDevices {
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
}
