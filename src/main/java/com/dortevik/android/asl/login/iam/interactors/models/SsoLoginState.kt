package com.dortevik.android.asl.login.iam.interactors.models

import com.dortevik.android.asl.errorhandling.domain.Error

/**
 * Outcome of the SSO code exchange: the user's roles, or the error that stopped it.
 */
sealed class SsoLoginState {
    class ReceivedRoles(val roles: List<IamRoleDomainModel>) : SsoLoginState()
    class Failure(val error: Error) : SsoLoginState()
}
