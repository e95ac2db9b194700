package com.dortevik.mobile.ui.profileroles

import com.dortevik.android.asl.login.iam.interactors.models.IamRoleDomainModel

/**
 * How a role is shown in the roles list. The order is the list order: the logged-in role first,
 * then the roles that can be chosen, then those shown for information only.
 */
enum class RoleState {
    LOGGED_IN_ROLE,
    SELECTABLE,
    INFO_ONLY
}

/**
 * Same as [IamRoleDomainModel.state], for callers that pass the role as an argument.
 */
fun getState(role: IamRoleDomainModel): RoleState = role.state
