package com.dortevik.mobile.ui.settings

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.preference.PreferenceViewHolder
import com.dortevik.mobile.R

/**
 * A choice among exclusive options: a radio button before the title and an info icon at the end
 * that explains the option. The owner checks the button itself.
 */
class CustomRadioButtonPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AbsPreference(context, attrs) {

    /**
     * The row's radio button, once the row has been bound.
     */
    var radioButton: RadioButton? = null
        private set

    private var isChecked = false
    private var iconClickListener: (() -> Unit)? = null

    fun setIconClickListener(listener: () -> Unit) {
        iconClickListener = listener
    }

    override fun onBindRow(holder: PreferenceViewHolder) {
        val widgetFrame = holder.findViewById(android.R.id.widget_frame) as? ViewGroup ?: return
        widgetFrame.removeAllViews()
        widgetFrame.visibility = android.view.View.VISIBLE
        val button = RadioButton(context).apply {
            // The row handles clicks; the button only shows the state.
            isClickable = false
            isFocusable = false
            isChecked = this@CustomRadioButtonPreference.isChecked
            setOnCheckedChangeListener { _, checked -> this@CustomRadioButtonPreference.isChecked = checked }
        }
        val info = ImageView(context).apply {
            setImageResource(R.drawable.ic_info)
            setOnClickListener { iconClickListener?.invoke() }
        }
        widgetFrame.addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(button)
            addView(info)
        })
        radioButton = button
    }
}
