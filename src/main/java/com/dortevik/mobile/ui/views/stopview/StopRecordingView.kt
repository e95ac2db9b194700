package com.dortevik.mobile.ui.views.stopview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.dortevik.mobile.R

/**
 * The stop control shown on the call screen while a call is being recorded on demand: a stop mark
 * (a spinner while a stop request is on its way), "Stop recording" and how long the recording has
 * run, counted by a [CallRecordingController]. Clicks go to the listener set with
 * setOnClickListener.
 */
class StopRecordingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val stopIcon = ImageView(context)
    private val progress = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
    private val labelView = TextView(context)
    private val timerView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val iconSize = (ICON_SIZE_DP * resources.displayMetrics.density).toInt()
        val margin = (TEXT_MARGIN_DP * resources.displayMetrics.density).toInt()
        addView(stopIcon, LayoutParams(iconSize, iconSize))
        addView(progress, LayoutParams(iconSize, iconSize))
        addView(labelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { leftMargin = margin })
        addView(timerView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { leftMargin = margin })
    }

    /**
     * Shows the controller's recording time while [lifecycleOwner] is started.
     */
    fun attach(lifecycleOwner: LifecycleOwner, controller: CallRecordingController) {
        controller.timerText.observe(lifecycleOwner) { timerView.text = it }
    }

    /**
     * Puts the icon, the label and the texts' look in place, in the not-loading state.
     */
    fun initView() {
        stopIcon.setImageResource(R.drawable.ic_stop_recording)
        stopIcon.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        labelView.setText(R.string.StopRecording)
        val textColor = ContextCompat.getColor(context, R.color.end_call_red)
        listOf(labelView, timerView).forEach {
            it.setTextColor(textColor)
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP)
        }
        isClickable = true
        contentDescription = context.getString(R.string.StopRecording)
        setLoading(false)
    }

    /**
     * While loading, a spinner replaces the stop mark.
     */
    fun setLoading(isLoading: Boolean) {
        progress.isVisible = isLoading
        stopIcon.isVisible = !isLoading
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    private companion object {
        const val ICON_SIZE_DP = 24f
        const val TEXT_MARGIN_DP = 8f
        const val TEXT_SIZE_SP = 14f
        const val DISABLED_ALPHA = 0.5f
    }
}
