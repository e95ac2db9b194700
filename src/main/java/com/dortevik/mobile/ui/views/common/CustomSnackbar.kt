/*
 * Wraps a Material Snackbar whose own view is made transparent and unpadded, and which hosts a
 * custom layout holding a message, a button and a countdown progress view. show() hides the button
 * and the countdown and uses the given duration. showStartTimer() shows both, sets the snackbar
 * duration from the countdown's time, then starts the countdown.
 */
package com.dortevik.mobile.ui.views.common

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.dortevik.mobile.R

class CustomSnackbar(view: View, duration: Int) {

    val duration: Int
    val snackbar: Snackbar
    private val customSnackView: View
    private val messageText: TextView
    private val button: TextView
    private val progress: CustomProgressWithCount

    /**
     * The primary constructor's init runs first, so messageText is already assigned here.
     */
    constructor(view: View, duration: Int, msgId: Int) : this(view, duration) {
        messageText.setText(msgId)
    }

    init {
        this.duration = duration
        // The built-in text is left empty because the message is shown in the custom view.
        snackbar = Snackbar.make(view, "", duration)
        customSnackView = LayoutInflater.from(view.context).inflate(R.layout.custom_toast_layout, null)
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        // This cast only holds when snackbar.view is a SnackbarLayout.
        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        snackbarLayout.setPadding(0, 0, 0, 0)
        // Index 0 puts the custom view ahead of the snackbar's default children.
        snackbarLayout.addView(customSnackView, 0)
        messageText = customSnackView.findViewById(R.id.message)
        button = customSnackView.findViewById(R.id.button)
        progress = customSnackView.findViewById(R.id.progress)
    }

    fun show() {
        button.visibility = View.GONE
        progress.visibility = View.GONE
        // The given duration is restored because showStartTimer may have replaced it.
        snackbar.duration = duration
        snackbar.show()
    }

    fun showStartTimer() {
        button.visibility = View.VISIBLE
        progress.visibility = View.VISIBLE
        snackbar.duration = progress.getTimeTimer().toInt()
        snackbar.show()
        progress.startTimer()
    }

    fun dismiss() {
        // The countdown is cancelled before dismissing, so the finish listener is not left
        // pending.
        progress.cancelTimer()
        snackbar.dismiss()
    }

    fun setButtonTimer(clickListener: View.OnClickListener, finishListener: () -> Unit) {
        button.setOnClickListener {
            clickListener.onClick(it)
            // After the caller's listener runs, dismiss also stops the countdown.
            dismiss()
        }
        progress.setFinishListener(finishListener)
    }

    fun setText(stringRes: Int) {
        messageText.setText(stringRes)
    }

    fun setText(text: String) {
        messageText.text = text
    }
}
