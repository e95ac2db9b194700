/*
 * Outcome of registering a role: either completed, or failed with an Error.
 */
package com.dortevik.android.asl.login.iam.interactors.models

import com.dortevik.android.asl.errorhandling.domain.Error

sealed class RoleRegistrationState {
    object Completed : RoleRegistrationState()
    class Failure(val error: Error) : RoleRegistrationState()
}
