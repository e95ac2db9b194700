package com.dortevik.android.asl.utils

import java.util.concurrent.TimeUnit

/**
 * Conversions for the Kazoo API, whose timestamps are seconds since 0001-01-01 (the Gregorian
 * epoch) rather than since 1970.
 */
class KazooUtils {

    companion object {
        /** Seconds from 0001-01-01 to 1970-01-01. */
        const val GREGORIAN_TO_UNIX_OFFSET_SEC = 62167219200L

        /**
         * Gregorian-epoch seconds to Unix milliseconds.
         */
        @JvmStatic
        fun gregorianTimestampToUnix(gregorianSeconds: Long): Long =
            TimeUnit.SECONDS.toMillis(gregorianSeconds - GREGORIAN_TO_UNIX_OFFSET_SEC)

        /**
         * Unix milliseconds to Gregorian-epoch seconds.
         */
        @JvmStatic
        fun unixToGregorianTimestamp(unixMillis: Long): Long =
            TimeUnit.MILLISECONDS.toSeconds(unixMillis) + GREGORIAN_TO_UNIX_OFFSET_SEC
    }
}
