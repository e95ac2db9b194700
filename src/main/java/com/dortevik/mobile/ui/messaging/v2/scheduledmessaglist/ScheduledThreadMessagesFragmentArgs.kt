package com.dortevik.mobile.ui.messaging.v2.scheduledmessaglist

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of the scheduled messages of one thread, as the navigation graph passes them:
 * the remote numbers of the thread.
 */
data class ScheduledThreadMessagesFragmentArgs(val remoteNumbers: Array<String>) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putStringArray(REMOTE_NUMBERS, remoteNumbers) }

    override fun equals(other: Any?): Boolean =
        other is ScheduledThreadMessagesFragmentArgs && remoteNumbers.contentEquals(other.remoteNumbers)

    override fun hashCode(): Int = remoteNumbers.contentHashCode()

    companion object {
        private const val REMOTE_NUMBERS = "remote_numbers"

        /**
         * Throws IllegalArgumentException when the required argument is missing.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): ScheduledThreadMessagesFragmentArgs {
            bundle.classLoader = ScheduledThreadMessagesFragmentArgs::class.java.classLoader
            require(bundle.containsKey(REMOTE_NUMBERS)) { "Required argument \"$REMOTE_NUMBERS\" is missing" }
            val remoteNumbers = bundle.getStringArray(REMOTE_NUMBERS)
                ?: throw IllegalArgumentException("Argument \"$REMOTE_NUMBERS\" is marked as non-null but was passed a null value.")
            return ScheduledThreadMessagesFragmentArgs(remoteNumbers)
        }
    }
}
