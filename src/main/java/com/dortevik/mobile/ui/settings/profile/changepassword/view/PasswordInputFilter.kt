/*
 * Rejects inserted text that contains any character outside an allowed set, and runs the supplied
 * callback on each rejection.
 */
package com.dortevik.mobile.ui.settings.profile.changepassword.view

import android.text.InputFilter
import android.text.Spanned
import kotlin.text.Regex

/**
 *  Accepts only a limited set of characters:
 *        USER_PASSWORD ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789~`!@#$%\^&*()_+=|{}[]:;"<>,.?/ '-
 *        USER_PIN 0123456789
 *    */

class PasswordInputFilter(private val onIncorrectInputAction: () -> Unit) : InputFilter {

  var isVoicemailPin: Boolean = false

  /**
   * Rebuilt on every read, so toggling isVoicemailPin applies from the next edit; matches()
   * requires the whole inserted text to fit, so "12a" fails in PIN mode.
   */
  private val regexp
    get() = if (isVoicemailPin) "[0-9]+?".toRegex()
    else "[A-Za-z0-9~`!@#$%\\\\^&*()_+=|{}\\[\\]:;\"<>,.?/\\s\'-]+?".toRegex()

  override fun filter(
    source: CharSequence?,
    start: Int,
    end: Int,
    dest: Spanned?,
    dstart: Int,
    dend: Int
  ): CharSequence? {
    // An empty string drops the insertion, while deletions already have an empty source.
    return if (source == null || source.isEmpty()) {
      ""
    } else {
      val value = source.toString()
      if (value.matches(regexp)) {
        source
      } else {
        onIncorrectInputAction()
        ""
      }
    }
  }
}
