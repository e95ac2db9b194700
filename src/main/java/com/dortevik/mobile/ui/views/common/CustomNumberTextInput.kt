/*
 * Wraps a Material text field, inflated from a layout, so callers can set and read a phone number,
 * take its hint from an XML attribute and attach a validator. On each edit, the dialplan watcher
 * reformats the text first. The validator then checks the formatted text, and any message it picks
 * is shown as the field's error.
 */
package com.dortevik.mobile.ui.views.common

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dortevik.mobile.R
import com.dortevik.mobile.utilities.PhoneNumberFormattingTextWatcher

class CustomNumberTextInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val numberEditText: TextInputEditText
    private val numberInputLayout: TextInputLayout

    private var hint: String? = null
    private var currentDialplan: String? = null

    init {
        // Attaching to this FrameLayout makes the inflated views its children, so the findViewById
        // calls below must come after this line.
        LayoutInflater.from(context).inflate(R.layout.custom_number_text_input, this, true)
        numberEditText = findViewById(R.id.number_edit_text)
        numberInputLayout = findViewById(R.id.number_input_layout)
        // This must run after both views are found, because setHint writes straight to
        // numberInputLayout.
        setupAttributes(attrs)
    }

    private fun setHint(hint: String?) {
        this.hint = hint
        numberInputLayout.hint = hint
    }

    fun setText(newText: String?) {
        numberEditText.setText(newText)
    }

    /**
     * This reads back the edit text, so it returns the text as the watcher formatted it.
     */
    fun getText() = numberEditText.editableText.toString()

    fun setValidatorNumber(dialplan: String, validator: NumberTextValidator) {
        currentDialplan = dialplan
        // Each call adds one more watcher, and earlier watchers stay attached.
        numberEditText.addTextChangedListener(object : PhoneNumberFormattingTextWatcher(dialplan) {

            override fun afterTextChanged(editable: Editable) {
                // Calling super first means the validator sees the text after dialplan formatting.
                super.afterTextChanged(editable)

                val oldStr = numberInputLayout.error
                val validStatus = validator.validate(editable.toString())
                // For example, a validator result of null clears the error, -1 shows
                // R.string.InvalidNumber, and any other value is looked up as a string resource.
                val errorOut = if (null != validStatus) {
                    // -1 stands for a generic invalid number, anything else is a string resource id
                    if (-1 == validStatus) {
                        resources.getString(R.string.InvalidNumber)
                    }
                    else {
                        resources.getString(validStatus)
                    }
                }
                else null

                // The error is only reassigned when the shown text differs, or when no error is
                // set yet.
                if(null == oldStr || oldStr.toString() != errorOut) {
                    numberInputLayout.error = errorOut
                }
                // Formatting can change the text's length, so the cursor is moved back to the end.
                numberEditText.setSelection(editable.toString().length)
                numberInputLayout.invalidate()
            }
        })
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomNumberTextInput, 0, 0)
        setHint(typedArray.getString(0))
        typedArray.recycle()
    }

    interface NumberTextValidator {
        fun validate(text: String): Int?
    }
}
