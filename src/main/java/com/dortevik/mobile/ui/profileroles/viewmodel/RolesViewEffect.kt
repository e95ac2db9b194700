/*
 * One-off events the roles view model emits: moving on with a login-flow flag, role info,
 * connection or server errors, and an active-call warning.
 */
package com.dortevik.mobile.ui.profileroles.viewmodel

import com.dortevik.mobile.viewmodelutils.Effect

sealed class RolesViewEffect : Effect {
    class NavigateToNextScreen(val isLoginFlow: Boolean) : RolesViewEffect()
    object RoleInfoViewEffect : RolesViewEffect()
    object ConnectionErrorViewEffect : RolesViewEffect()
    object ServerErrorViewEffect : RolesViewEffect()
    object LogoutWhenActiveCallViewEffect : RolesViewEffect()
}
