/*
 * Four sealed event kinds, so a when over them can cover every case: a chosen box, a date range
 * with nullable bounds, a refresh and a clear.
 */
package com.dortevik.android.asl.voicemails.domain.models

/**
 * Changes that make voicemail screens reload their lists.
 */
sealed class VoicemailsListUpdateEvents {
    data class BoxSelected(val box: VmBoxesDomainModel) : VoicemailsListUpdateEvents()
    data class DateRangeChanged(val start: Long?, val end: Long?) : VoicemailsListUpdateEvents()
    object VoicemailsRefreshed : VoicemailsListUpdateEvents()
    object VoicemailsCleared : VoicemailsListUpdateEvents()
}
