package com.dortevik.android.asl.faxes.v2.managers

import com.dortevik.android.asl.faxes.v2.interactor.models.FaxBoxDomainModel

/**
 * Changes fax screens react to.
 */
sealed class FaxesEvent {
    /** Another fax box was selected; null when there is none. */
    data class OnFaxBoxChanged(val faxBox: FaxBoxDomainModel?) : FaxesEvent()

    /** The unread count of the selected box changed. */
    data class OnFaxBoxCountChanged(val faxBox: FaxBoxDomainModel?) : FaxesEvent()

    object FaxSentSuccess : FaxesEvent()

    object OnRefreshFaxes : FaxesEvent()

    object OnNewDateRange : FaxesEvent()

    data class OnNewSearchTemplate(val searchTemplate: String) : FaxesEvent()
}
