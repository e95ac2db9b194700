package com.dortevik.mobile.ui.dialpad

import android.content.Context
import android.media.ToneGenerator
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.widget.LinearLayout
import com.dortevik.mobile.R

/**
 * The keypad of the keypad tab: digits 1 to 9, star, 0 and hash, with their letters. A tap reports
 * the key's KeyEvent code and its DTMF tone to the [OnDialKeyListener]. The 0 key carries the id
 * R.id.zero, so the screen can give it a long press of its own ("+").
 */
class DialpadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnDialKeyListener {
        /**
         * [dialTone] is a ToneGenerator.TONE_DTMF_* constant.
         */
        fun onTrigger(keyCode: Int, dialTone: Int)
    }

    private var listener: OnDialKeyListener? = null

    /**
     * Whether a tap also gives haptic feedback; the user's setting.
     */
    var isHapticEnabled: Boolean = true

    private data class Key(val label: String, val letters: String, val keyCode: Int, val tone: Int)

    init {
        orientation = VERTICAL
        KEY_ROWS.forEach { row ->
            val rowLayout = LinearLayout(context).apply { orientation = HORIZONTAL }
            row.forEach { key -> rowLayout.addView(createKeyButton(key), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
            addView(rowLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setOnDialKeyListener(listener: OnDialKeyListener?) {
        this.listener = listener
    }

    private fun createKeyButton(key: Key): DialpadKeyButton {
        val keyPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, KEY_PADDING_DP, resources.displayMetrics
        ).toInt()
        val text = SpannableString(if (key.letters.isEmpty()) key.label else "${key.label}\n${key.letters}").apply {
            if (key.letters.isNotEmpty()) {
                setSpan(RelativeSizeSpan(LETTERS_SCALE), key.label.length + 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return DialpadKeyButton(context).apply {
            keyCode = key.keyCode
            dialTone = key.tone
            if (key.keyCode == KeyEvent.KEYCODE_0) {
                id = R.id.zero
            }
            this.text = text
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, DIGIT_TEXT_SIZE_SP)
            setPadding(keyPadding, keyPadding, keyPadding, keyPadding)
            isClickable = true
            isFocusable = true
            background = selectableBackground()
            contentDescription = key.label
            setOnClickListener { onKey(this) }
        }
    }

    private fun onKey(button: DialpadKeyButton) {
        if (isHapticEnabled) {
            button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        listener?.onTrigger(button.keyCode, button.dialTone)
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
                Key("1", "", KeyEvent.KEYCODE_1, ToneGenerator.TONE_DTMF_1),
                Key("2", "ABC", KeyEvent.KEYCODE_2, ToneGenerator.TONE_DTMF_2),
                Key("3", "DEF", KeyEvent.KEYCODE_3, ToneGenerator.TONE_DTMF_3)
            ),
            listOf(
                Key("4", "GHI", KeyEvent.KEYCODE_4, ToneGenerator.TONE_DTMF_4),
                Key("5", "JKL", KeyEvent.KEYCODE_5, ToneGenerator.TONE_DTMF_5),
                Key("6", "MNO", KeyEvent.KEYCODE_6, ToneGenerator.TONE_DTMF_6)
            ),
            listOf(
                Key("7", "PQRS", KeyEvent.KEYCODE_7, ToneGenerator.TONE_DTMF_7),
                Key("8", "TUV", KeyEvent.KEYCODE_8, ToneGenerator.TONE_DTMF_8),
                Key("9", "WXYZ", KeyEvent.KEYCODE_9, ToneGenerator.TONE_DTMF_9)
            ),
            listOf(
                Key("*", "", KeyEvent.KEYCODE_STAR, ToneGenerator.TONE_DTMF_S),
                Key("0", "+", KeyEvent.KEYCODE_0, ToneGenerator.TONE_DTMF_0),
                Key("#", "", KeyEvent.KEYCODE_POUND, ToneGenerator.TONE_DTMF_P)
            )
        )
    }
}
