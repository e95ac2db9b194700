/*
 * Login screen variant that accepts any number and extension text, with no extension length limit.
 * It strips leading and trailing whitespace from the extension field as the user types.
 */
package com.dortevik.mobile.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

class LoginByNameFragment : LoginFragment() {

    /**
     * After each edit, if trimming changes the text, the field is rewritten. The setText call
     * re-enters this watcher, which then sees already trimmed text and does nothing. The caret
     * goes to the end if it was past the new length, otherwise to the start: typing a space after
     * "abc" leaves the caret at 4 > 3, so it lands at 3.
     */
    fun addTrimWatcherToField(field: EditText) {
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                var text = s.toString()
                val selection = field.selectionEnd
                val trimmed = text.trim()
                if (text != trimmed) {
                    field.setText(trimmed)
                    text = trimmed
                    if (selection > text.length) {
                        field.setSelection(text.length)
                    } else {
                        field.setSelection(0)
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addTrimWatcherToField(extensionField)
    }

    override fun isValidNumber(number: String): Boolean {
        return true
    }

    override fun isValidExtension(extension: String): Boolean {
        return true
    }

    override fun setMaxExtensionLength() {
        //do nothing there is no any length restriction for extension in case of UserName login
    }
}
