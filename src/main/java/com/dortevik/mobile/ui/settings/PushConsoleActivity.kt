/*
 * Builds its view in code as a selectable TextView inside a ScrollView. It is subscribed to the
 * shared event bus from onCreate until onDestroy. Each push event is appended on the main thread
 * as a timestamped entry. The text so far is saved in the instance state and read back on
 * recreation, so a rotation keeps the log.
 */
package com.dortevik.mobile.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dortevik.android.asl.events.PushNotifReceivedEvent
import com.dortevik.android.asl.managers.ServiceManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Debug console that lists the push messages received while it is open, newest last, with the
 * time each arrived. Reached from the More screen in non-release builds.
 */
class PushConsoleActivity : AppCompatActivity() {

    private lateinit var logView: TextView
    /**
     * A fixed locale keeps the time digits the same whatever the device locale is.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (resources.displayMetrics.density * PADDING_DP).toInt()
        logView = TextView(this).apply {
            setPadding(padding, padding, padding, padding)
            setTextIsSelectable(true)
            // After recreation the saved log is shown; a first start begins empty.
            text = savedInstanceState?.getCharSequence(KEY_LOG) ?: ""
        }
        setContentView(ScrollView(this).apply {
            addView(logView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        })
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Registration is checked first because EventBus throws when the same subscriber is
        // registered twice.
        ServiceManager.getInstance().eventBus.let { bus ->
            if (!bus.isRegistered(this)) bus.register(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putCharSequence(KEY_LOG, logView.text)
    }

    override fun onDestroy() {
        // Unregistering here, before super, stops events from reaching a destroyed view.
        ServiceManager.getInstance().eventBus.let { bus ->
            if (bus.isRegistered(this)) bus.unregister(this)
        }
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * MAIN delivery runs the handler on the UI thread, which the TextView update needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushNotifReceivedEvent(event: PushNotifReceivedEvent) {
        // The time is the moment of delivery, not a field of the event; the blank line separates
        // entries.
        logView.append("${timeFormat.format(Date())}  ${event.model}\n\n")
    }

    companion object {
        private const val KEY_LOG = "push_console_log"
        private const val PADDING_DP = 16

        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, PushConsoleActivity::class.java))
        }
    }
}
