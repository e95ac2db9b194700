/*
 * Shows a title and a subtitle inflated from a layout, taking both texts and a hide flag from XML
 * attributes. Each getter reads its child view, so it reflects changes made through setters.
 */
package com.dortevik.mobile.ui.views.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.dortevik.mobile.R

class CustomTwoLineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val titleView: TextView
    private val subTitleView: TextView

    var title: String? = null
        get() = titleView.text.toString()
        set(value) {
            field = value
            titleView.text = value
        }

    var subTitle: String? = null
        get() = subTitleView.text.toString()
        set(value) {
            field = value
            subTitleView.text = value
        }

    var hideSubTitle: Boolean = false
        get() = subTitleView.visibility != VISIBLE
        set(value) {
            field = value
            // GONE rather than INVISIBLE means the hidden subtitle takes no space in the layout.
            subTitleView.visibility = if(value) GONE else VISIBLE
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.custom_two_simple_text, this, true)
        titleView = findViewById(R.id.title)
        subTitleView = findViewById(R.id.sub_title)
        setupAttributes(attrs)
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTwoLineTextView, 0, 0)
        // Styleable indices are used directly: 2 is the title, 1 the subtitle, and 0 the hide
        // flag, which defaults to false.
        this.title = typedArray.getString(2)
        this.subTitle = typedArray.getString(1)
        this.hideSubTitle = typedArray.getBoolean(0, false)
        typedArray.recycle()
    }

}
