/*
 * Wraps a preference screen in a swipe-to-refresh container and reloads its content whenever
 * connectivity is present. onCreateView builds the wrapper and stores the refresh layout, which
 * refresher exposes only when a subclass enables refreshing. onViewCreated then feeds connectivity
 * updates into the getPreferences hook. Subclasses also get action bar and error dialog helpers,
 * and every activity launch first unregisters the host's foreground subscriber.
 */
package com.dortevik.mobile.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.preference.PreferenceFragmentCompat
import com.dortevik.android.asl.network.models.ConnectionQuality
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.network.ConnectivityViewModel

@Suppress("UnnecessaryAbstractClass")
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {

    /**
     * Obtained through viewModels(), so it is scoped to this fragment and survives configuration
     * changes.
     */
    private val connectivityViewModel: ConnectivityViewModel by viewModels()

    private var refreshLayout: SwipeStateRefreshLayout? = null
    val refresher: SwipeStateRefreshLayout
        get() {
            // Returns the stored layout only when refreshing is enabled; otherwise, or before
            // onCreateView has run, the null falls through to the exception.
            return (if (isRefreshingEnabled) refreshLayout else null)
                ?: throw IllegalArgumentException(
                    "For using  a SwipeStateRefreshLayout functionality you should to override " +
                        "`isRefreshingEnabled()` method "
                )
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without a parent; this container becomes the fragment's root view, and the
        // preference list is moved inside the refresh layout.
        val refreshLayoutContainer = View.inflate(context, R.layout.layout_swipe_refresh, null)
        refreshLayout = refreshLayoutContainer.findViewById<View>(R.id.refresh_layout) as SwipeStateRefreshLayout
        refreshLayout?.addView(view)
        // Swipe gestures stay disabled unless a subclass overrides isRefreshingEnabled.
        refreshLayout?.isEnabled = isRefreshingEnabled

        return refreshLayoutContainer
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner drops the subscription when the view is destroyed and
        // adds it again when the view is recreated.
        connectivityViewModel.connectivityStatus.observe(viewLifecycleOwner, Observer { connectionQuality ->
            if (connectionQuality != ConnectionQuality.ABSENT) {
                // Runs on every emission other than ABSENT, so a subclass may reload several times
                // as the quality changes.
                getPreferences()
            }
        })
    }

    protected open val isRefreshingEnabled: Boolean
        get() = false

    /**
     * Does nothing by default; subclasses override it to load their content.
     */
    protected open fun getPreferences() {}

    protected fun setTitle(resId: Int) {
        activity?.let {
            val actionBar = (it as AppCompatActivity).supportActionBar
            if (actionBar != null) {
                actionBar.setTitle(resId)
            }
        }
    }

    protected fun showConnectionErrorDialog() {
        DialogsHelper.showConnectionErrorDialog(activity)
    }

    protected fun showErrorDialog(errorMessage: String?) {
        DialogsHelper.showErrorDialog(activity, errorMessage, null)
    }

    // Unsubscribe the host activity from foreground events before another activity is started.
    override fun startActivity(intent: Intent, options: Bundle?) {
        val activity = activity
        if (activity is AbsActivity) {
            activity.unregisterForegroundSubscriber()
        }
        super.startActivity(intent, options)
    }

    protected fun showBackButton() {
        val activity = activity ?: return
        if (activity !is AppCompatActivity) return
        val actionBar = activity.supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    // Unsubscribe the host activity from foreground events before another activity is started.
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        val activity = activity
        if (activity is AbsActivity) {
            activity.unregisterForegroundSubscriber()
        }
        super.startActivityForResult(intent, requestCode, options)
    }
}
