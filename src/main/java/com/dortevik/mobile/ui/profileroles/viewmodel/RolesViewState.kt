package com.dortevik.mobile.ui.profileroles.viewmodel

import com.dortevik.android.asl.login.iam.interactors.models.IamRoleDomainModel
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * [loading] is a roles refresh in progress, [registering] a role registration in progress.
 */
data class RolesViewState(
    val roles: List<IamRoleDomainModel>,
    val logoutOptionAvailable: Boolean = false,
    val refreshOptionAvailable: Boolean = false,
    val backOptionAvailable: Boolean = false,
    val loading: Boolean = false,
    val registering: Boolean = false
) : ViewState {

    /**
     * Whether the pull-to-refresh spinner shows.
     */
    val refreshing: Boolean
        get() = loading
}
