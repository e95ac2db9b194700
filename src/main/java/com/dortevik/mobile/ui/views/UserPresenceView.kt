package com.dortevik.mobile.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus

class UserPresenceView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * The view stays hidden until updateStatus receives a status it knows.
     */
    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.presence_status_offline))
        visibility = GONE
    }

    fun updateStatus(presenceStatus: PresenceStatus) {
        when (presenceStatus) {
            PresenceStatus.OFFLINE -> {
                setBackgroundColor(ContextCompat.getColor(context, R.color.presence_status_offline))
                visibility = VISIBLE
            }
            PresenceStatus.ONLINE -> {
                setBackgroundColor(ContextCompat.getColor(context, R.color.presence_status_online))
                visibility = VISIBLE
            }
            PresenceStatus.DO_NOT_DISTURB -> {
                setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.presence_status_do_not_disturb
                    )
                )
                visibility = VISIBLE
            }
            else -> {
                setBackgroundColor(ContextCompat.getColor(context, R.color.presence_status_offline))
                visibility = GONE
            }
        }
    }
}
