package com.dortevik.mobile.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.dialpad.DIALPAD_KEY_ROWS
import com.dortevik.mobile.ui.dialpad.DialpadKey
import com.dortevik.mobile.ui.dialpad.showDialpadKey

/**
 * A phone keypad: digits 1 to 9, star, 0 and hash, with their letters. A tap reports the key's
 * KeyEvent code to the listener; a long press on 0 reports "+" (KEYCODE_PLUS). With
 * app:showDeleteKey, a last row holds a delete key under hash that reports KEYCODE_DEL.
 */
class DialpadViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface KeyClickListener {
        fun onKeyPressed(keyCode: Int)
    }

    private var listener: KeyClickListener? = null
    private var isHapticEnabled = true

    init {
        orientation = VERTICAL
        DIALPAD_KEY_ROWS.forEach { row ->
            val rowLayout = LinearLayout(context).apply { orientation = HORIZONTAL }
            row.forEach { key -> rowLayout.addView(createKeyView(key), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
            addView(rowLayout, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
        val styled = context.obtainStyledAttributes(attrs, R.styleable.DialpadViewV2)
        if (styled.getBoolean(R.styleable.DialpadViewV2_showDeleteKey, false)) {
            // The row takes the height of a key row and its third under hash.
            isMeasureWithLargestChildEnabled = true
            val deleteRow = LinearLayout(context).apply { gravity = Gravity.END; weightSum = 3f }
            deleteRow.addView(ImageButton(context).apply {
                setImageResource(R.drawable.ic_erase)
                scaleType = ImageView.ScaleType.CENTER
                background = null
                contentDescription = context.getString(R.string.Erase)
                setOnClickListener { onKey(this, KeyEvent.KEYCODE_DEL) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            addView(deleteRow, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
        styled.recycle()
    }

    fun setLisener(listener: KeyClickListener?) {
        this.listener = listener
    }

    fun setHapticEnabled(isEnabled: Boolean) {
        isHapticEnabled = isEnabled
    }

    private fun createKeyView(key: DialpadKey): TextView {
        return TextView(context).apply {
            showDialpadKey(key)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setOnClickListener { onKey(this, key.keyCode) }
            if (key.keyCode == KeyEvent.KEYCODE_0) {
                setOnLongClickListener {
                    onKey(this, KeyEvent.KEYCODE_PLUS)
                    true
                }
            }
        }
    }

    private fun onKey(view: View, keyCode: Int) {
        if (isHapticEnabled) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        listener?.onKeyPressed(keyCode)
    }
}
