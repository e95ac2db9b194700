/*
 * Holds the phone keypad's twelve keys, each with its digit, letters, KeyEvent code and DTMF tone,
 * in four rows of three. A TextView extension draws one key as a large digit over smaller letters
 * and makes the view clickable with a ripple. The view that builds the keypad walks the rows and
 * applies the extension to each button.
 */
package com.dortevik.mobile.ui.dialpad

import android.media.ToneGenerator
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.widget.TextView

/**
 * A key of the phone keypad: its digit, its letters, its KeyEvent code and its DTMF tone (a
 * ToneGenerator.TONE_DTMF_* constant).
 */
internal data class DialpadKey(val label: String, val letters: String, val keyCode: Int, val tone: Int)

/** The keypad's rows: digits 1 to 9, then star, 0 and hash. */
internal val DIALPAD_KEY_ROWS = listOf(
    listOf(
        DialpadKey("1", "", KeyEvent.KEYCODE_1, ToneGenerator.TONE_DTMF_1),
        DialpadKey("2", "ABC", KeyEvent.KEYCODE_2, ToneGenerator.TONE_DTMF_2),
        DialpadKey("3", "DEF", KeyEvent.KEYCODE_3, ToneGenerator.TONE_DTMF_3)
    ),
    listOf(
        DialpadKey("4", "GHI", KeyEvent.KEYCODE_4, ToneGenerator.TONE_DTMF_4),
        DialpadKey("5", "JKL", KeyEvent.KEYCODE_5, ToneGenerator.TONE_DTMF_5),
        DialpadKey("6", "MNO", KeyEvent.KEYCODE_6, ToneGenerator.TONE_DTMF_6)
    ),
    listOf(
        DialpadKey("7", "PQRS", KeyEvent.KEYCODE_7, ToneGenerator.TONE_DTMF_7),
        DialpadKey("8", "TUV", KeyEvent.KEYCODE_8, ToneGenerator.TONE_DTMF_8),
        DialpadKey("9", "WXYZ", KeyEvent.KEYCODE_9, ToneGenerator.TONE_DTMF_9)
    ),
    listOf(
        DialpadKey("*", "", KeyEvent.KEYCODE_STAR, ToneGenerator.TONE_DTMF_S),
        DialpadKey("0", "+", KeyEvent.KEYCODE_0, ToneGenerator.TONE_DTMF_0),
        DialpadKey("#", "", KeyEvent.KEYCODE_POUND, ToneGenerator.TONE_DTMF_P)
    )
)

/**
 * Padding on every side of a key, in dp; converted to pixels per display.
 */
private const val KEY_PADDING_DP = 8f
private const val DIGIT_TEXT_SIZE_SP = 28f
/**
 * The letters' size relative to the digit: 0.4 of 28sp is 11.2sp.
 */
private const val LETTERS_SCALE = 0.4f

/**
 * Shows [key] on this view as a keypad key: the digit over its smaller letters, centred, clickable,
 * with the theme's borderless ripple.
 */
internal fun TextView.showDialpadKey(key: DialpadKey) {
    // Example: at a density of 2.0, 8dp becomes 16 pixels; toInt truncates any fraction.
    val keyPadding = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, KEY_PADDING_DP, resources.displayMetrics
    ).toInt()
    // Keys without letters (1, star and hash) show only the label. The others show "label,
    // newline, letters", for example "2\nABC".
    text = SpannableString(if (key.letters.isEmpty()) key.label else "${key.label}\n${key.letters}").apply {
        if (key.letters.isNotEmpty()) {
            // The span starts after the label and the newline and runs to the end. For "2\nABC"
            // that is 2 to 5, which covers only "ABC".
            setSpan(RelativeSizeSpan(LETTERS_SCALE), key.label.length + 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    gravity = Gravity.CENTER
    // This is the digit's size; the letters are scaled from it by the span.
    setTextSize(TypedValue.COMPLEX_UNIT_SP, DIGIT_TEXT_SIZE_SP)
    setPadding(keyPadding, keyPadding, keyPadding, keyPadding)
    isClickable = true
    isFocusable = true
    // The theme attribute is resolved through references. When it yields no resource id, the key
    // gets no background rather than failing.
    background = TypedValue().let { value ->
        context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)
        if (value.resourceId != 0) context.getDrawable(value.resourceId) else null
    }
    // Only the digit is announced, not the letters.
    contentDescription = key.label
}
