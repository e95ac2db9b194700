/*
 * Builds the NavDirections for one fixed navigation action that carries no arguments.
 */
package com.dortevik.mobile.ui.messaging.v2.threads.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortevik.mobile.R

/**
 * The private constructor blocks instances, so only the companion factory is used.
 */
class ThreadsFragmentV2Directions private constructor() {
    companion object {
        fun actionToScheduleMessagingFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_to_scheduleMessagingFragment)
    }
}
