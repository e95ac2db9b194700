/*
 * Builds the navigation action toward the schedule-thread screen, carrying the chosen remote
 * numbers.
 */
package com.dortevik.mobile.ui.messaging.v2.scheduledthreads

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dortevik.mobile.R

class ScheduledThreadsFragmentDirections private constructor() {
    private data class ActionToScheduleThreadFragment(val remoteNumbers: Array<String>) : NavDirections {
        override val actionId: Int = R.id.action_to_scheduleThreadFragment
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Each read of arguments builds a new Bundle; the "remote_numbers" key must match
                // the name the destination looks up.
                result.putStringArray("remote_numbers", this.remoteNumbers)
                return result
            }
    }

    companion object {
        fun actionToScheduleThreadFragment(remoteNumbers: Array<String>): NavDirections = ActionToScheduleThreadFragment(remoteNumbers)
    }
}
