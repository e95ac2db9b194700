/*
 * Hosts the incoming-call notification screen. On creation it builds a Dagger incoming-call
 * component from the app component and the call session component, injects itself, inflates the
 * layout and hands itself to the router before asking it to show the incoming call screen. The
 * view model is created after injection because it needs the injected factory, and onStart relies
 * on it already existing. Volume key presses are offered to the view model first, so the ringer
 * volume can be handled before the system default.
 */
package com.dortevik.mobile.v2.call.callincoming.notification

import android.os.Bundle
import android.view.KeyEvent

import com.dortevik.android.asl.BaseApp
import com.dortevik.mobile.OomaMobileApp
import com.dortevik.mobile.databinding.ActivityIncomingCallNotificaionBinding
import com.dortevik.mobile.di.app.ResourceProvider
import com.dortevik.mobile.di.call.incoming.DaggerIncomingCallComponent
import com.dortevik.mobile.di.call.incoming.IncomingCallComponent
import com.dortevik.mobile.v2.call.WakeLockCallingScreenActivity
import com.dortevik.mobile.v2.call.callincoming.IncomingCallRouter
import com.dortevik.mobile.viewmodelutils.ViewModelFactory

import javax.inject.Inject

import androidx.lifecycle.ViewModelProviders

class IncomingCallNotificationActivity : WakeLockCallingScreenActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var router: IncomingCallRouter

    lateinit var incomingCallComponent: IncomingCallComponent

    private lateinit var viewModel: IncomingCallNotificationViewModel

    private lateinit var binding: ActivityIncomingCallNotificaionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The app component is cast to ResourceProvider, and the call session component is taken
        // from BaseApp.app.
        incomingCallComponent = DaggerIncomingCallComponent.factory().create(
            (application as OomaMobileApp).appComponent as ResourceProvider,
            (BaseApp.app).getCallSessionComponent()
        )
        incomingCallComponent.inject(this)

        binding = ActivityIncomingCallNotificaionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The router gets this activity before any navigation call is made on it below.
        router.init(this)

        viewModel = ViewModelProviders.of(this, viewModelFactory)[IncomingCallNotificationViewModel::class.java]
        router.showIncomingCallScreen()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onScreenStart()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only volume up and down are intercepted. The event is consumed only when the view model
        // reports the ringer volume as handled; otherwise normal dispatch continues.
        if (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP || event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (viewModel.onKeyVolumePressed()) {
                return true // to block system default handler for ringer volume
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
