package com.dortevik.mobile.ui.dialpad

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * One key of [DialpadView]: the KeyEvent code it types and the DTMF tone it sounds.
 */
class DialpadKeyButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    var keyCode: Int = 0
    var dialTone: Int = 0
}
