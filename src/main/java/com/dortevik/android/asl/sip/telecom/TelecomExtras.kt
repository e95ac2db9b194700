package com.dortevik.android.asl.sip.telecom

/**
 * Keys of the values a placed call carries to the connection service.
 */
internal object TelecomExtras {
    const val EXTRA_IS_ANONYMOUS = "telecom_extra_is_anonymous"
    const val EXTRA_REMOTE_NAME = "telecom_extra_remote_name"
    const val EXTRA_NUMBER = "telecom_extra_number"
    const val EXTRA_INCEPTION_NUMBER = "telecom_extra_inception_number"
    const val EXTRA_CALL_ID = "telecom_extra_call_id"
    const val EXTRA_RINGTONE_URL = "telecom_extra_ringtone_url"
}
