package com.dortevik.mobile.v2.recent.view.calllog.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the contact details screen shows: the contact and, when opened from the call log, the
 * calls with that contact. A null [callsList] hides the call section.
 */
@Parcelize
data class DetailsItem(
    val contactData: ContactData,
    val callsList: List<CallsData>?
) : Parcelable
