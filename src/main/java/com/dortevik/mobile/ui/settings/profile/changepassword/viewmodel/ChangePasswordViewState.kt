/*
 * Immutable screen state; the view model replaces it by copying with a changed isLoading.
 */
package com.dortevik.mobile.ui.settings.profile.changepassword.viewmodel

import com.dortevik.mobile.viewmodelutils.ViewState

data class ChangePasswordViewState(
  val allowOnlyDigits: Boolean,
  val secureCheck: Boolean,
  val isVoicemailPin: Boolean,
  val isLoading: Boolean
) : ViewState
