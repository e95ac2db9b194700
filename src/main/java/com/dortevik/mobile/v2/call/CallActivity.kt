/*
 * Hosts the call screen: onCreate builds a Dagger component from the application component and the
 * call session component, injects the router and view model factory, inflates the layout, binds
 * the router to this activity and starts the view model with the incoming-notification flag from
 * the intent. Injection must come first, because the later steps use the injected fields. In
 * non-release builds a repeating timer copies the view model's autotest info into a view's content
 * description, and onDestroy cancels it. Back presses go to the view model instead of finishing
 * the activity.
 */
package com.dortevik.mobile.v2.call

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.dortevik.android.asl.BaseApp
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.android.asl.utils.SystemUtils
import com.dortevik.mobile.OomaMobileApp
import com.dortevik.mobile.databinding.ActivityCallV2Binding
import com.dortevik.mobile.di.app.ResourceProvider
import com.dortevik.mobile.di.call.CallActivityComponent
import com.dortevik.mobile.di.call.DaggerCallActivityComponent
import com.dortevik.mobile.viewmodelutils.ViewModelFactory
import androidx.lifecycle.ViewModelProviders
import java.util.Timer
import javax.inject.Inject
import kotlin.concurrent.timer

class CallActivity : WakeLockCallingScreenActivity() {

    companion object {
        /**
         * Used as both the initial delay and the period, so the first update comes after 1000 ms
         * and then every 1000 ms.
         */
        private const val AUTOTEST_INFO_TIMER_DELAY = 1000L
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    @Inject
    lateinit var callRouter: CallRouter

    lateinit var callActivityComponent: CallActivityComponent

    /**
     * Created when the activity object is constructed, with this activity passed in.
     */
    val appPermissions = PermissionsChecker(this)

    /**
     * Stays null in release builds, because the timer is started only when isRelease() is false.
     */
    private var autoTestsServiceInfoTimer: Timer? = null

    private lateinit var binding: ActivityCallV2Binding
    private lateinit var viewModel: CallViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // init DI and inject into activity
        callActivityComponent = DaggerCallActivityComponent.factory()
            .create(((application as OomaMobileApp).appComponent as ResourceProvider),
                    BaseApp.app.getCallSessionComponent())
        // Must run before callRouter and viewModelFactory are used below, or reading the lateinit
        // fields throws.
        callActivityComponent.inject(this)

        binding = ActivityCallV2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        // Binds the shared base router to this activity before the view model is created.
        callRouter.init(this)

        //Create viewModel
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(CallViewModel::class.java)

        // viewModel init
        viewModel.initViewModel(intent.getBooleanExtra("extra_from_incoming_call_notif_flag", false))

        if (!SystemUtils.isRelease()) {
            startAutoTestsInfoUpdating()
        }

        //Hide call info block by default
        binding.callInProgress.visibility = View.GONE
    }

    private fun startAutoTestsInfoUpdating() {
        autoTestsServiceInfoTimer = timer(initialDelay = AUTOTEST_INFO_TIMER_DELAY, period = AUTOTEST_INFO_TIMER_DELAY) {
            // show autotest service info
            runOnUiThread { binding.autoTestInfo.contentDescription = viewModel.autoTestsInfo }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // super is not called, so the system back action does not finish the activity by itself.
        viewModel.onBackPressed()
    }

    override fun onDestroy() {
        // Uses the same release check as onCreate, so the timer is cancelled only in builds where
        // it was started.
        if (!SystemUtils.isRelease()) {
            stopAutoTestsInfoUpdating()
        }
        super.onDestroy()
    }

    private fun stopAutoTestsInfoUpdating() {
        autoTestsServiceInfoTimer?.cancel()
    }
}
