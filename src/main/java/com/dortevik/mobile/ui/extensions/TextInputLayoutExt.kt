package com.dortevik.mobile.ui.extensions

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.google.android.material.textfield.TextInputLayout

/**
 * Focuses the layout's field, puts the cursor at the end and shows the keyboard.
 */
fun TextInputLayout.acquireFocus() {
    val editText = editText ?: return
    editText.requestFocus()
    editText.setSelection(editText.text?.length ?: 0)
    val inputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Clears the focus of the layout's field, so it no longer shows as focused.
 */
fun TextInputLayout.dropFocus() {
    editText?.clearFocus()
    clearFocus()
}
