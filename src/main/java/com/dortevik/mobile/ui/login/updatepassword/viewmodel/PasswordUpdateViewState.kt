package com.dortevik.mobile.ui.login.updatepassword.viewmodel

import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * [isPasswordValid] and [arePasswordsMatch] are null until there is something to judge. The
 * update can be sent only when [isStrongPassword] is true.
 */
data class PasswordUpdateViewState(
    val isPasswordValid: Boolean?,
    val arePasswordsMatch: Boolean?,
    val upperCaseCheck: CheckState,
    val lowerCaseCheck: CheckState,
    val digitCheck: CheckState,
    val specialCharacterCheck: CheckState,
    val lengthCheck: CheckState,
    val isStrongPassword: Boolean,
    val isLoaderVisible: Boolean = false
) : ViewState
