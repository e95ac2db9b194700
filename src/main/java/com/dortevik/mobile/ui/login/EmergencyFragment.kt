package com.dortevik.mobile.ui.login

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.R
import com.google.android.material.button.MaterialButton

/**
 * Shown instead of the login when the app's native library cannot be loaded, so calls are not
 * possible. It tells the user so and offers the phone's own dialer for an emergency call.
 */
class EmergencyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = (resources.displayMetrics.density * PADDING_DP).toInt()
        val message = TextView(context).apply {
            setText(R.string.CallsNotSupported)
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, padding)
        }
        val callButton = MaterialButton(context).apply {
            setText(R.string.EmergencyCall)
            setOnClickListener { openEmergencyDialer() }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(message, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            addView(callButton, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        }
    }

    /**
     * The phone's dialer with the region's emergency number filled in; the user places the call.
     */
    private fun openEmergencyDialer() {
        val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", emergencyNumber(), null))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ASLog.e("EmergencyFragment: no dialer: $e")
        }
    }

    /**
     * The first emergency number of the current dialplan; without a dialplan, the US number.
     */
    private fun emergencyNumber(): String {
        val localizationManager =
            ServiceManager.getInstance().getManager("localization") as? ILocalizationManager
        return localizationManager?.currentDialplan?.emergencyNumbers?.firstOrNull() ?: US_EMERGENCY_NUMBER
    }

    private companion object {
        const val PADDING_DP = 24
        const val US_EMERGENCY_NUMBER = "911"
    }
}
