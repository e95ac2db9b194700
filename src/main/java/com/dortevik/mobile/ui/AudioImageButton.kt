package com.dortevik.mobile.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import com.dortevik.mobile.R

/**
 * Button that shows where audio is routed: the earpiece, the speaker or a Bluetooth headset.
 */
class AudioImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.imageButtonStyle
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    fun setPhone() {
        setImageResource(R.drawable.ic_audio_output_phone)
    }

    fun setSpeaker() {
        setImageResource(R.drawable.ic_audio_output_speaker)
    }

    fun setBluetooth() {
        setImageResource(R.drawable.ic_audio_output_bluetooth)
    }
}
