package com.dortevik.android.asl.accountprefs.models

/**
 * What the profile screen shows about the user: [name] (full name), [email], an optional
 * [avatar] and, where the account has one, the user's [faxNumber].
 */
class ProfilePreferencesDomainModel(
    fullNameValue: String,
    emailValue: String,
    val avatar: String?
) {
    val name: String = fullNameValue

    val email: String = emailValue

    var faxNumber: String? = null

    override fun toString(): String =
        "ProfilePreferencesDomainModel(name=$name, email=$email, avatar=$avatar, faxNumber=$faxNumber)"
}
