/*
 * Shows a title beside a radio button inflated from a layout, and reads the title from the
 * styleable's first attribute. Both getters read the child views directly, so the backing fields
 * only mirror the last value set.
 */
package com.dortevik.mobile.ui.views.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.dortevik.mobile.R

class CustomRadioItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val titleView: TextView
    private val radioButton: RadioButton

    var title: String? = null
        get() = titleView.text.toString()
        set(value) {
            field = value
            titleView.text = value
        }

    var isChecked: Boolean = false
        get() = radioButton.isChecked
        set(value) {
            field = value
            radioButton.isChecked = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.custom_radio_item, this, true)
        titleView = findViewById(R.id.title)
        radioButton = findViewById(R.id.custom_pref_radio_btn)
        setupAttributes(attrs)
        // Making the button non-clickable means its state changes only through isChecked, or
        // through clicks handled by this row.
        radioButton.isClickable = false
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRadioItem, 0, 0)
        this.title = typedArray.getString(0)
        typedArray.recycle()
    }

}
