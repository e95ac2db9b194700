package com.dortevik.mobile.v2.call.callincoming

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.dortevik.android.asl.v2.di.base.ActivityScope
import com.dortevik.mobile.R
import com.dortevik.mobile.di.app.BaseRouterImpl
import com.dortevik.mobile.v2.call.CallActivity
import com.dortevik.mobile.v2.call.callincoming.view.IncomingCallFragment
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * Navigation of the incoming call activity: its incoming call screen, closing it, and moving on
 * to the call activity once the call is answered.
 */
@ActivityScope
class IncomingCallRouter @Inject constructor(private val baseRouter: BaseRouterImpl) {

    private var activityReference: WeakReference<AppCompatActivity>? = null

    /**
     * Must run before any other method; IncomingCallNotificationActivity calls it in onCreate.
     */
    fun init(activity: AppCompatActivity) {
        activityReference = WeakReference(activity)
        baseRouter.init(activity)
    }

    fun showIncomingCallScreen() {
        baseRouter.showFragment(
            R.id.fragment_container, IncomingCallFragment.newInstance(), INCOMING_CALL_FRAGMENT_TAG
        )
    }

    fun closeIncomingCallScreen() {
        baseRouter.finishActivity()
    }

    fun navigateToActiveCallScreen() {
        val activity = activityReference?.get() ?: return
        activity.startActivity(Intent(activity, CallActivity::class.java))
    }

    private companion object {
        const val INCOMING_CALL_FRAGMENT_TAG = "IncomingCallFragmentTag"
    }
}
