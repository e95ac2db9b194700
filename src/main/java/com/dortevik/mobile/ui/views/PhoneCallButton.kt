package com.dortevik.mobile.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.dortevik.mobile.R

/**
 * The round button that places or answers a call (the keypad's call button, the incoming call
 * screen's answer and decline buttons). Without android:src and android:background in the layout
 * it shows the green call button.
 */
class PhoneCallButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.imageButtonStyle
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    init {
        if (attrs?.getAttributeValue(ANDROID_NAMESPACE, "src") == null) {
            setImageResource(R.drawable.ic_call_24dp)
        }
        if (attrs?.getAttributeValue(ANDROID_NAMESPACE, "background") == null) {
            setBackgroundResource(R.drawable.call_accept_background)
        }
        minimumWidth = resources.getDimensionPixelSize(R.dimen.call_button_size)
        minimumHeight = resources.getDimensionPixelSize(R.dimen.call_button_size)
    }

    /**
     * Sets the click listener of the button; a click gives haptic feedback first when
     * isHapticFeedbackEnabled is set.
     */
    fun setImageButtonClickListener(listener: View.OnClickListener) {
        setOnClickListener { view ->
            if (isHapticFeedbackEnabled) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            }
            listener.onClick(view)
        }
    }

    private companion object {
        const val ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android"
    }
}
