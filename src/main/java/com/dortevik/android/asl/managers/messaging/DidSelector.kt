package com.dortevik.android.asl.managers.messaging

/**
 * Picks the DID that messages are sent from when the user has several messaging DIDs.
 */
interface DidSelector {

    /**
     * @param dids the available DIDs in messaging format; must not be empty
     * @return one of [dids]
     * @throws IllegalArgumentException when [dids] is empty
     */
    suspend fun select(dids: List<String>): String

}
