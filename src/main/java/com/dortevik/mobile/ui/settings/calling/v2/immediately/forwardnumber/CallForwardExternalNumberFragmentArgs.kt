/*
 * Carries one flag, isOfflineMode, to the outside-number screen in a Bundle. toBundle and
 * fromBundle use the same key, and a bundle without that key reads back as false, which is the
 * constructor default and means always-on forwarding.
 */
package com.dortevik.mobile.ui.settings.calling.v2.immediately.forwardnumber

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Whether the number is edited for forwarding while offline (no device registered) rather than
 * for every call.
 */
data class CallForwardExternalNumberFragmentArgs(
    val isOfflineMode: Boolean = false
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isOfflineMode", isOfflineMode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CallForwardExternalNumberFragmentArgs {
            bundle.classLoader = CallForwardExternalNumberFragmentArgs::class.java.classLoader
            val isOfflineMode = if (bundle.containsKey("isOfflineMode")) {
                bundle.getBoolean("isOfflineMode")
            } else {
                false
            }
            return CallForwardExternalNumberFragmentArgs(isOfflineMode)
        }
    }
}
