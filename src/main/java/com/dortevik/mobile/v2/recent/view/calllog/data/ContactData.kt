package com.dortevik.mobile.v2.recent.view.calllog.data

import android.os.Parcelable
import com.dortevik.android.asl.models.Contact
import kotlinx.parcelize.Parcelize

/**
 * The contact a details screen is about. [mainNumber] is the number the calls were made with,
 * [remoteName] the caller name the call log reported; both may be unknown.
 */
@Parcelize
data class ContactData(
    val contact: Contact,
    val mainNumber: String?,
    val remoteName: String?
) : Parcelable
