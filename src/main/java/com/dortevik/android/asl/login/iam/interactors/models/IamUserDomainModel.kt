/*
 * Result of checking a user: either active, with a URL and a code verifier, or disabled.
 */
package com.dortevik.android.asl.login.iam.interactors.models

sealed class IamUserDomainModel {
    class UserActive(val url: String, val codeVerifier: String) : IamUserDomainModel()
    object UserDisabled : IamUserDomainModel()
}
