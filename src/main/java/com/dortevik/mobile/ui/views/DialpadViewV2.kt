package com.dortevik.mobile.ui.views

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A phone keypad: digits 1 to 9, star, 0 and hash, with their letters. A tap reports the key's
 * KeyEvent code to the listener; a long press on 0 reports "+" (KEYCODE_PLUS).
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

    private data class Key(val label: String, val letters: String, val keyCode: Int)

    init {
        orientation = VERTICAL
        KEY_ROWS.forEach { row ->
            val rowLayout = LinearLayout(context).apply { orientation = HORIZONTAL }
            row.forEach { key -> rowLayout.addView(createKeyView(key), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
            addView(rowLayout, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    fun setLisener(listener: KeyClickListener?) {
        this.listener = listener
    }

    fun setHapticEnabled(isEnabled: Boolean) {
        isHapticEnabled = isEnabled
    }

    private fun createKeyView(key: Key): TextView {
        val keyPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, KEY_PADDING_DP, resources.displayMetrics
        ).toInt()
        val text = SpannableString(if (key.letters.isEmpty()) key.label else "${key.label}\n${key.letters}").apply {
            if (key.letters.isNotEmpty()) {
                setSpan(RelativeSizeSpan(LETTERS_SCALE), key.label.length + 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, DIGIT_TEXT_SIZE_SP)
            setPadding(keyPadding, keyPadding, keyPadding, keyPadding)
            isClickable = true
            isFocusable = true
            background = selectableBackground()
            contentDescription = key.label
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

    private fun onKey(view: TextView, keyCode: Int) {
        if (isHapticEnabled) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        listener?.onKeyPressed(keyCode)
    }

    private fun selectableBackground() = TypedValue().let { value ->
        context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)
        if (value.resourceId != 0) context.getDrawable(value.resourceId) else null
    }

    private companion object {
        const val KEY_PADDING_DP = 8f
        const val DIGIT_TEXT_SIZE_SP = 28f
        const val LETTERS_SCALE = 0.4f

        val KEY_ROWS = listOf(
            listOf(
                Key("1", "", KeyEvent.KEYCODE_1),
                Key("2", "ABC", KeyEvent.KEYCODE_2),
                Key("3", "DEF", KeyEvent.KEYCODE_3)
            ),
            listOf(
                Key("4", "GHI", KeyEvent.KEYCODE_4),
                Key("5", "JKL", KeyEvent.KEYCODE_5),
                Key("6", "MNO", KeyEvent.KEYCODE_6)
            ),
            listOf(
                Key("7", "PQRS", KeyEvent.KEYCODE_7),
                Key("8", "TUV", KeyEvent.KEYCODE_8),
                Key("9", "WXYZ", KeyEvent.KEYCODE_9)
            ),
            listOf(
                Key("*", "", KeyEvent.KEYCODE_STAR),
                Key("0", "+", KeyEvent.KEYCODE_0),
                Key("#", "", KeyEvent.KEYCODE_POUND)
            )
        )
    }
}
