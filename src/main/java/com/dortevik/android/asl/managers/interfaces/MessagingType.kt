package com.dortevik.android.asl.managers.interfaces

/**
 * The messaging screen a user sees first: SMS messages or chat.
 */
sealed class MessagingType {
    object Messages : MessagingType()
    object Chat : MessagingType()

    companion object {
        private const val KEY_PRIMARY_MESSAGING_IS_MESSAGES = "key_primary_messaging_is_messages"

        /**
         * Preference key, per account, of the boolean "messages come first".
         */
        @JvmStatic
        fun preferenceKey(accountId: String?): String = "${accountId.orEmpty()}$KEY_PRIMARY_MESSAGING_IS_MESSAGES"
    }
}
