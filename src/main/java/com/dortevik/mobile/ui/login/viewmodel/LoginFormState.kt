package com.dortevik.mobile.ui.login.viewmodel

/**
 * Data validation state of the login form.
 */
data class LoginFormState(
    val isDebugMenuComboEntered: Boolean = false,
    val isLoginEnabled: Boolean = false
)
