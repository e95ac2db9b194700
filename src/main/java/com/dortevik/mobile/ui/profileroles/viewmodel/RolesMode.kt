package com.dortevik.mobile.ui.profileroles.viewmodel

/**
 * Why the roles screen is open, which decides the toolbar options.
 */
enum class RolesMode {
    /** Choosing a role to finish an SSO login; leaving cancels the login. */
    LOGIN_FLOW,

    /** Looking at the roles from the profile screen. */
    VIEW_PROFILES,

    /** A new role was chosen from the profile screen and the app is switching to it. */
    SWITCHING_PROFILES;

    fun isLogoutOptionAvailable(): Boolean = this == LOGIN_FLOW

    fun isRefreshOptionAvailable(): Boolean = this != SWITCHING_PROFILES

    fun isBackOptionAvailable(): Boolean = this == VIEW_PROFILES
}
