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
        fun from(quality: AudioConnectionQuality): Connection =
            when (quality) {
                AudioConnectionQuality.GOOD -> GOOD
                AudioConnectionQuality.FAIR -> FAIR
                AudioConnectionQuality.POOR -> POOR
                AudioConnectionQuality.UNKNOWN -> UNKNOWN
            }
    }
}
