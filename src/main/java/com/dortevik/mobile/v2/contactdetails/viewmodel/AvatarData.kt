package com.dortevik.mobile.v2.contactdetails.viewmodel

/**
 * Where a contact's photo comes from: the device contact with [Personal.lookupKey], or the
 * company directory picture at [Extension.url]. Either may be empty.
 */
sealed class AvatarData {
    data class Personal(val lookupKey: String?) : AvatarData()
    data class Extension(val url: String?) : AvatarData()
}
