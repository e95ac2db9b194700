package com.dortevik.mobile.v2.call.connection

import com.dortevik.android.asl.models.mappers.AudioConnectionQuality

/**
 * Voice connection quality of the active call as the call screen shows it; UNKNOWN shows nothing.
 */
enum class Connection(val bars: Int) {
    UNKNOWN(0),
    POOR(1),
    FAIR(2),
    GOOD(3);

    object Mapper {
        /**
         * Matched by the quality's name, so quality levels named after the usual grades (good,
         * fair/medium, poor/bad) all land on a bar count; anything else is UNKNOWN.
         */
        fun from(quality: AudioConnectionQuality): Connection =
            when (quality.toString().uppercase()) {
                "EXCELLENT", "GOOD", "HIGH" -> GOOD
                "FAIR", "MEDIUM", "AVERAGE", "NORMAL" -> FAIR
                "POOR", "BAD", "LOW" -> POOR
                else -> UNKNOWN
            }
    }
}
