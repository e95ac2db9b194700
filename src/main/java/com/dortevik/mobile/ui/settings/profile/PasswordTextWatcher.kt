package com.dortevik.mobile.ui.settings.profile

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout

/**
 * Checks a password field after each edit and shows the error on its layout. [checkPass] decides
 * whether the text is fine and may set the message to show with [setError]; an empty field shows
 * no error.
 */
abstract class PasswordTextWatcher(private val inputLayout: TextInputLayout) : TextWatcher {

    private var errorMessage: String? = null

    abstract fun checkPass(password: String): Boolean

    fun setError(message: String) {
        errorMessage = message
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        val password = s?.toString().orEmpty()
        val isValid = checkPass(password)
        inputLayout.error = if (isValid || password.isEmpty()) null else errorMessage
    }
}
