/*
 * Wraps an inflated LoadingButton and ProgressBar in a FrameLayout so callers drive both through
 * one view. Construction reads the label and icon from XML attributes first, then inflates the
 * layout and pushes them into the button; this order matters because initLayout reads the fields
 * that initAttributes fills. setLoading switches the button's loading state and the spinner's
 * visibility together, while the click listener, enabled state and text calls go to the inner
 * button rather than the frame.
 */
package com.dortevik.mobile.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.dortevik.mobile.R

class ProgressMaterialButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var text: CharSequence? = null
    private var icon: Drawable? = null

    private lateinit var button: LoadingButton
    private lateinit var progress: ProgressBar

    init {
        initAttributes(attrs)
        initLayout(context, attrs, defStyleAttr)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressMaterialButton, 0, 0)
            try {
                // Styleable indices: 1 is the label, 0 is the icon
                text = ta.getText(1)
                icon = ta.getDrawable(0)
            } finally {
                // Recycling in finally returns the TypedArray even if reading an attribute throws.
                ta.recycle()
            }
        }
    }

    private fun initLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // With attachToRoot set to true, the children are added to this frame and the returned
        // view is the frame itself.
        val layout = LayoutInflater.from(context).inflate(R.layout.widget_progressbutton, this, true)
        button = layout.findViewById(R.id.button) as LoadingButton
        progress = layout.findViewById(R.id.progress) as ProgressBar
        button.setText(text)
        button.setIcon(icon)

    }

    fun setLoading(isInProgress: Boolean) {
        button.setLoading(isInProgress)
        // GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
        progress.visibility = if (isInProgress) View.VISIBLE else View.GONE
    }

    /**
     * A null id clears the matching text or icon, both on the button and in the stored fields.
     */
    fun setAppearance(stringId: Int?, iconId: Int?) {
        text = stringId?.let { context.getString(it) }
        button.setText(text)
        this.icon = iconId?.let { context.getDrawable(it) }
        button.setIcon(this.icon)
    }

    fun setTextAppearance(textStyle: Int) {
        button.setTextAppearance(textStyle)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        button.setOnClickListener(l)
    }

    /**
     * Only the inner button is enabled or disabled; the frame's own enabled flag is left as it is.
     */
    override fun setEnabled(enabled: Boolean) {
        button.setEnabled(enabled)
    }

    /**
     * Unlike setAppearance, this does not update the stored text field.
     */
    fun setText(btnText: String) {
        button.setText(btnText)
    }

}
