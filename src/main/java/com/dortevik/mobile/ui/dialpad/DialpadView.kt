package com.dortevik.mobile.ui.dialpad

import android.content.Context
import android.util.AttributeSet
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

    init {
        orientation = VERTICAL
        DIALPAD_KEY_ROWS.forEach { row ->
            val rowLayout = LinearLayout(context).apply { orientation = HORIZONTAL }
            row.forEach { key -> rowLayout.addView(createKeyButton(key), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
            addView(rowLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setOnDialKeyListener(listener: OnDialKeyListener?) {
        this.listener = listener
    }

    private fun createKeyButton(key: DialpadKey): DialpadKeyButton {
        return DialpadKeyButton(context).apply {
            keyCode = key.keyCode
            dialTone = key.tone
            if (key.keyCode == KeyEvent.KEYCODE_0) {
                id = R.id.zero
            }
            showDialpadKey(key)
            setOnClickListener { onKey(this) }
        }
    }

    private fun onKey(button: DialpadKeyButton) {
        if (isHapticEnabled) {
            button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        listener?.onTrigger(button.keyCode, button.dialTone)
    }
}
