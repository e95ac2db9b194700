/*
 * Actions the change-password screen sends to its view model.
 */
package com.dortevik.mobile.ui.settings.profile.changepassword.viewmodel

sealed class ChangePasswordUserAction {
  class DoneClicked(val oldPassword: String, val newPassword: String) : ChangePasswordUserAction()
}
