/*
 * Base activity that turns events from the ServiceManager event bus into toasts, dialogs and
 * navigation for every screen that extends it. The activity itself stays registered from onCreate
 * to onDestroy, while the inner ForegroundSubscriber is registered in onStart and dropped in
 * onStop or whenever this activity starts another, so its handlers run only while the screen is in
 * front. A target intent carried in EXTRA_TARGET_INTENT is passed on with each startActivity, and
 * it becomes this activity's intent when its component matches. Fragments are swapped through an
 * optional factory keyed by tag, and the current tag is kept in step with back stack changes and
 * saved state. Connectivity updates from ConnectivityViewModel show or hide a banner and start a
 * one-second polling loop while the connection is absent.
 */
package com.dortevik.mobile.ui

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager
import com.dortevik.android.asl.events.ActiveSessionInProgressEvent
import com.dortevik.android.asl.events.AllCallsDisconnected
import com.dortevik.android.asl.events.CallAttemptNotPermittedByTelecom
import com.dortevik.android.asl.events.CallSessionAlreadyInProgressEvent
import com.dortevik.android.asl.events.LogoutEvent
import com.dortevik.android.asl.events.MultipleCallAttemptEvent
import com.dortevik.android.asl.events.MultipleCallsCountRestrictionEvent
import com.dortevik.android.asl.events.NotificationPermissionNotGrantedEvent
import com.dortevik.android.asl.events.OngoingGSMCallEvent
import com.dortevik.android.asl.events.PermissionNeedShowExplanationEvent
import com.dortevik.android.asl.events.RestrictionEventType
import com.dortevik.android.asl.events.SipIsNotAvailableEvent
import com.dortevik.android.asl.events.WebRequestConnErrEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.network.models.ConnectionQuality
import com.dortevik.android.asl.settings.ApplicationThemeInteractor
import com.dortevik.android.asl.sip.StateBroadcastHelper
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.NetworkError
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.mobile.OomaMobileApp
import com.dortevik.mobile.R
import com.dortevik.mobile.notifications.NotificationsController
import com.dortevik.mobile.ui.fragments.AbstractFragmentFactory
import com.dortevik.mobile.ui.home.DndViewModel
import com.dortevik.mobile.ui.home.showDndToolbarIfNeeded
import com.dortevik.mobile.ui.login.LoginActivity
import com.dortevik.mobile.ui.network.ConnectivityViewModel
import com.dortevik.mobile.utilities.getStringWithAppName
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoTools
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses change behaviour through the open hooks: getFragmentFactory, setScreenOrientation,
 * isCallingScreen, isLoginScreen, showDndEnabledHeader, onInetUnableToConnectError and
 * onLogoutEventReceived.
 */
abstract class AbsActivity : AppCompatActivity(), FragmentManager.OnBackStackChangedListener {
    companion object {
        const val EXTRA_TARGET_INTENT = "EXTRA_TARGET_INTENT"
        const val EXTRA_FLAG_HISTORY_LAUNCHED_FROM_PREV_ACTIVITY = "EXTRA_FLAG_HISTORY_LAUNCHED_FROM_PREV_ACTIVITY"

        /**
         * Bundle key under which onSaveInstanceState stores mCurrentFragmentTag, read back in
         * onCreate.
         */
        private const val CURRENT_FRAGMENT = "current_fragment"
        /**
         * Index in the active_call_dlg_values choice list that re-broadcasts the call-started
         * intent; any other index only closes the dialog.
         */
        protected const val ACTIVE_CALL_TO_CALL_POS = 1

        /**
         * Pause between two pollConnectivity calls while the connection is absent.
         */
        private const val CONNECTIVITY_POLL_DELAY_MS = 1000L

        /**
         * Shared by every subclass instance; its defaultNightMode is applied at the start of each
         * onCreate.
         */
        private val applicationThemeInteractor = ApplicationThemeInteractor(-1)

        /**
         * Kept in the companion so that a toast shown by one activity can be cancelled by the next
         * CallSessionAlreadyInProgressEvent in any activity, which stops repeated toasts from
         * queueing.
         */
        internal var callAlreadyInProgressToast: Toast? = null
    }

    /**
     * Holds the single generic dialog that showDialog allows at a time; the dismiss listener
     * clears it so a later dialog can be shown.
     */
    private var mCurrentDialog: MaterialDialogFragment? = null
    /**
     * Separate slot for the active-call chooser, so it neither blocks nor is blocked by
     * mCurrentDialog.
     */
    private var mActiveCallDialog: MaterialDialogFragment? = null
    private var mFragmentFactory: AbstractFragmentFactory? = null
    /**
     * Read from the launch flags in onCreate and used in startActivity to mark the forwarded
     * target intent.
     */
    private var isLaunchedFromHistoryFlag: Boolean = false

    @JvmField
    protected var mCurrentFragmentTag: String? = "emptyTag"

    @JvmField
    protected var mForegroundSubscriber: ForegroundSubscriber? = null
    /**
     * Runs in onCreate before any content is set up; subclasses override it to allow other
     * orientations.
     */
    protected open fun setScreenOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Created in onCreate; reading it earlier throws UninitializedPropertyAccessException, and
     * onRequestPermissionsResult depends on it.
     */
    lateinit var permissionsChecker: PermissionsChecker

    /**
     * Notified only when READ_CONTACTS is granted; duplicates are not filtered, so a listener
     * added twice is called twice.
     */
    private val contactPermissionGrantedListeners = mutableListOf<ContactPermissionGrantedListener>()

    internal val connectivityViewModel: ConnectivityViewModel by viewModels()
    private val dndViewModel: DndViewModel by viewModels()

    /**
     * Last quality applied to the UI. It starts null, so the first emission always counts as a
     * change.
     */
    private var connectionQuality : ConnectionQuality? = null

    /**
     * onStart runs on every return to the foreground, and this flag keeps the DND toolbar from
     * being wired to the view model more than once per instance.
     */
    private var dndSubscribed = false

    /**
     * Handlers here are meant for the visible screen only; most of them forward to the outer
     * activity so that it can reach its dialog state.
     */
    protected inner class ForegroundSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onPermissionNeedShowExplanationEvent(event: PermissionNeedShowExplanationEvent) {
            val msg = getString(R.string.PermissionsMakeCallExplain)
            showPermissionNeedExplanationDialog(msg)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onNotificationPermissionNotGrantedEvent(event: NotificationPermissionNotGrantedEvent) {
            val msg = getString(R.string.PermissionsReceiverNotifications)
            showPermissionNeedExplanationDialog(msg)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onWebRequestConnErrEvent(event: WebRequestConnErrEvent) {
            this@AbsActivity.onWebRequestConnErrEvent(event)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onActiveSessionInProgressEvent(event: ActiveSessionInProgressEvent) {
            this@AbsActivity.onActiveSessionInProgressEvent(event)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onMultipleCallAttemptEvent(event: MultipleCallAttemptEvent) {
            Toast.makeText(this@AbsActivity, R.string.ErrorToastMultipleCallsAttempt, Toast.LENGTH_LONG).show()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onMultipleCallsCountRestrictionEvent(event: MultipleCallsCountRestrictionEvent) {
            // Only FAILED_OUTGOING_CALL produces a message; the restriction count fills the format
            // placeholder of MaxCallNumberReached.
            when (event.type) {
                RestrictionEventType.FAILED_OUTGOING_CALL -> {
                    val string = getString(R.string.MaxCallNumberReached)
                    val toastMsg = String.format(string, event.restrictionCount)
                    Toast.makeText(this@AbsActivity, toastMsg, Toast.LENGTH_LONG).show()
                }
                else -> { /* do nothing */ }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onCallSessionAlreadyInProgressEvent(event: CallSessionAlreadyInProgressEvent) {
            // Cancels a toast that is still on screen, so repeated events show only the newest
            // message.
            callAlreadyInProgressToast?.run { cancel() }
            val baseContext = this@AbsActivity.baseContext
            val message = baseContext.getStringWithAppName(R.string.СallSessionExistsAndInProgress)
            val toast = Toast.makeText(this@AbsActivity, message, Toast.LENGTH_LONG)
            // Toast.Callback exists only from API 30. On older versions the field keeps the last
            // toast until the next event replaces it, and cancelling an already hidden toast has
            // no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                toast.addCallback(object : Toast.Callback() {
                    override fun onToastHidden() {
                        callAlreadyInProgressToast = null
                    }
                })
            }
            toast.show()
            callAlreadyInProgressToast = toast
            // Besides the toast, offers the dialog that leads back to the running call, unless
            // this is the calling or login screen.
            this@AbsActivity.onActiveCallInProgress(event.callSession)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onCallAttemptNotPermittedByTelecomEvent(event: CallAttemptNotPermittedByTelecom) {
            val baseContext = this@AbsActivity.baseContext
            val message = baseContext.getStringWithAppName(R.string.СallSessionWasNotPermittedByTelecom)
            Toast.makeText(this@AbsActivity, message, Toast.LENGTH_LONG).show()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onOngoingGSMCallEvent(event: OngoingGSMCallEvent) {
            this@AbsActivity.showOngoingGSMDialog()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onSipIsNotAvailableEvent(event: SipIsNotAvailableEvent) {
            Toast.makeText(this@AbsActivity, R.string.ErrorSipIsNotAvailable, Toast.LENGTH_LONG).show()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLogoutEvent(event: LogoutEvent) {
            this@AbsActivity.onLogoutEventReceived(event.isAutoLogout)
        }
    }

    /**
     * A null intent gives a null component, which never equals this activity's componentName, so
     * the result is false.
     */
    private fun isIntentForThisActivity(intent: Intent?) = this.componentName == intent?.component

    /**
     * Lets a chain of activities pass a deep intent along until it reaches the activity it names;
     * that activity then treats it as its own launch intent.
     */
    private fun setTargetIntentIfNeeded() {
        getTargetIntent()?.let { targetIntent ->
            if (isIntentForThisActivity(targetIntent)) {
                this.intent = targetIntent
            }
        }
    }

    override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppCompatDelegate.setDefaultNightMode(applicationThemeInteractor.defaultNightMode)

        setScreenOrientation()
        // Read before setTargetIntentIfNeeded may replace intent, so the flag reflects how this
        // activity was actually launched.
        isLaunchedFromHistoryFlag = (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0
        ASLog.d("NAVIGATION: " + this.localClassName + ", FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY :  " + isLaunchedFromHistoryFlag)
        setTargetIntentIfNeeded()

        // Null by default, in which case every showFragment call does nothing.
        mFragmentFactory = getFragmentFactory()

        supportFragmentManager.addOnBackStackChangedListener(this)
        // A non-null bundle means the activity is being recreated; the fragment tag is restored so
        // showFragment does not re-add the fragment the system already restored.
        if (savedInstanceState != null) {
            mCurrentFragmentTag = savedInstanceState.getString(CURRENT_FRAGMENT)
            PicassoTools.clearCache(Picasso.get())
        }
        permissionsChecker = PermissionsChecker(this)

        // The activity itself stays subscribed until onDestroy, so onAllCallsDisconnectedEvent and
        // its own permission handler also fire while it is in the background.
        registerSubscriber(this)

        // Each status goes through updateConnectionLevelQuality, which ignores repeats.
        connectivityViewModel.connectivityStatus.observe(this, { status -> updateConnectionLevelQuality(status) })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // The new intent is stored first so that getTargetIntent reads the extras of the new
        // intent, not those of the launch intent.
        this.intent = intent
        setTargetIntentIfNeeded()
    }

    override fun onStart() {
        super.onStart()

        // The toolbar is wired only once per instance; the dndSubscribed flag prevents repeat
        // subscriptions across onStart calls.
        if(showDndEnabledHeader()) {
            if (!dndSubscribed) {
                showDndToolbarIfNeeded(this, this,
                    findViewById(R.id.dnd_toolbar), dndViewModel)

                dndSubscribed = true
            }
        }

        // The subscriber instance is reused if still present, and registerSubscriber skips it when
        // it is already registered.
        mForegroundSubscriber = mForegroundSubscriber ?: ForegroundSubscriber()
        registerSubscriber(mForegroundSubscriber!!)
    }

    override fun onStop() {
        unregisterForegroundSubscriber()
        super.onStop()
    }

    override fun onDestroy() {
        unregisterSubscriber(this)
        super.onDestroy()
    }

    /**
     * The foreground subscriber is dropped before launching, so the outgoing screen stops reacting
     * to events the next screen will handle; onStart registers it again when this activity
     * returns. A pending target intent is forwarded so that the chain continues.
     */
    override fun startActivity(intent: Intent, options: Bundle?) {
        unregisterForegroundSubscriber()
        getTargetIntent()?.let { targetIntent ->
            if (isLaunchedFromHistoryFlag) {
                targetIntent.putExtra(EXTRA_FLAG_HISTORY_LAUNCHED_FROM_PREV_ACTIVITY, true)
            }
            intent.putExtra(EXTRA_TARGET_INTENT, targetIntent)
        }
        super.startActivity(intent, options)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        unregisterForegroundSubscriber()
        super.startActivityForResult(intent, requestCode)
    }

    /**
     * Sets the extras class loader to the ServiceManager loader so that parcelable classes nested
     * in the target intent can be unmarshalled.
     */
    private fun getTargetIntent() =
            (intent.getParcelableExtra<Intent>(EXTRA_TARGET_INTENT))?.apply {
                setExtrasClassLoader(ServiceManager::class.java.classLoader)
            }

    /**
     * EventBus throws if an object is registered twice, so the isRegistered check makes repeated
     * calls harmless.
     */
    protected fun registerSubscriber(subscriber: Any) {
        val eventBus = ServiceManager.getInstance().eventBus
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber)
        }
    }

    protected fun unregisterSubscriber(subscriber: Any?) {
        val bus = ServiceManager.getInstance().eventBus
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber)
        }
    }

    open fun onWebRequestConnErrEvent(event: WebRequestConnErrEvent) {
        val errorType = event.networkError
        showNetworkErrorDialog(errorType)
    }

    /**
     * Any error type other than the three listed shows nothing.
     */
    protected fun showNetworkErrorDialog(errorType: NetworkError) {
        when (errorType) {
            NetworkError.AIRPLANE_CONNECTION_ERROR -> onInetAirplaneError()
            NetworkError.NO_NETWORK_CONNECTION_ERROR -> onInetNoNetworkError()
            NetworkError.UNABLE_CONNECTION_ERROR -> onInetUnableToConnectError()
            else ->  { /* do nothing */ }
        }
    }

    protected fun onInetAirplaneError() {
        showNoNetworkDialog(R.string.ErrorDlgMsgAirplaineMode, true)
    }

    protected fun onInetNoNetworkError() {
        showNoNetworkDialog(R.string.ErrorDlgMsgNoNetwork, true)
    }

    /**
     * Open so subclasses can handle this case themselves; the base version shows no settings
     * button, because the network exists but cannot be reached.
     */
    protected open fun onInetUnableToConnectError() {
        showNoNetworkDialog(R.string.ErrorUnableToConnect, false)
    }

    fun onActiveSessionInProgressEvent(event: ActiveSessionInProgressEvent) {
        onActiveCallInProgress(event.callInfo)
    }

    /**
     * Nulling the field makes the next onStart create a fresh subscriber and lets repeated calls
     * do nothing.
     */
    fun unregisterForegroundSubscriber() {
        mForegroundSubscriber?.let {
            unregisterSubscriber(it)
            mForegroundSubscriber = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAllCallsDisconnectedEvent(event: AllCallsDisconnected) {
        onAllCallsDisconnected()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPermissionNeedShowExplanationEvent(event: PermissionNeedShowExplanationEvent) {
        val msg = getString(R.string.PermissionsMissedCallExplain)
        showPermissionNeedExplanationDialog(msg)
    }

    /**
     * Acts only on a change. For example, a change to ABSENT shows the banner and starts polling;
     * a later non-ABSENT value hides the banner and cancels the loop.
     */
    protected open fun updateConnectionLevelQuality(newConnectionQuality: ConnectionQuality) {
        if(connectionQuality != newConnectionQuality) {
            connectionQuality = newConnectionQuality

            setConnectionLevelStatus(connectionQuality!!)

            if(connectionQuality == ConnectionQuality.ABSENT) {
                pollConnectivityIfAbsent()
            } else {
                pollConnectivityTask?.cancel()
                pollConnectivityTask = null
            }
        }
    }

    /**
     * Non-null while a polling loop exists; pollConnectivityIfAbsent checks it to keep a single
     * loop.
     */
    internal var pollConnectivityTask: Job? = null

    private fun pollConnectivityIfAbsent() {
        if(pollConnectivityTask != null) return

        // polls connectivity while the activity is at least started
        pollConnectivityTask = lifecycleScope.launch {
            // repeatOnLifecycle cancels the block on stop and restarts it on start, so polling
            // pauses in the background; the job ends when updateConnectionLevelQuality cancels it
            // or the lifecycle is destroyed.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                while(true) {
                    connectivityViewModel.pollConnectivity()

                    delay(CONNECTIVITY_POLL_DELAY_MS)
                }
            }
        }
    }

    fun showPermissionNeedExplanationDialog(msg: String) {
        val title2 = getString(R.string.PermissionsNeeded)
        showPermissionNeedExplanationDialog(title2, msg)
    }

    /**
     * The positive button opens this app's system settings page in a new task; negative only
     * closes the dialog.
     */
    fun showPermissionNeedExplanationDialog(title: String, msg: String) {
        showDialog(title, msg, getString(R.string.PermissionsAppSettings), getString(R.string.Cancel),
                object : MaterialDialogFragment.OnClickDialogListener {
                    override fun onDialogPositiveClick(dialog: DialogFragment) {
                        val appDetails = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        dialog.dismiss()
                        startActivity(appDetails)
                    }

                    override fun onDialogNegativeClick(dialog: DialogFragment) {
                        dialog.dismiss()
                    }
                })
    }

    /**
     * Shows a single OK button with no listener, so pressing it only closes the dialog.
     */
    private fun showOngoingGSMDialog() {
        showDialog(getString(R.string.UnableToMakeCall), getString(R.string.DlgGsmCallInProgressRecord),
            getString(R.string.Ok), null, null)
    }

    protected fun showFragment(tag: String, replacedId: Int) =
            showFragment(tag, null, replacedId, false)

    protected fun showFragment(tag: String, replacedId: Int, addToBackStack: Boolean) =
            showFragment(tag, null, replacedId, addToBackStack)

    protected fun showFragment(tag: String, fragmentArgs: Bundle?, replacedId: Int) {
        showFragment(tag, fragmentArgs, replacedId, false)
    }

    protected fun showFragment(tag: String, fragmentArgs: Bundle?, replacedId: Int, addToBackStack: Boolean) {
        // Returns quietly when the subclass supplies no fragment factory.
        showFragment(mFragmentFactory ?: return, tag, fragmentArgs, replacedId, addToBackStack)
    }

    /**
     * Lets the DND view model react to action mode starting before the framework shows it.
     */
    override fun startActionMode(callback: ActionMode.Callback): ActionMode? {
        dndViewModel.onStartActionMode()
        return super.startActionMode(callback)
    }

    /**
     * A tag equal to mCurrentFragmentTag is skipped, but an empty tag always proceeds. For
     * example, with current "a", showFragment("a") does nothing and showFragment("b") replaces it.
     * The back stack entry name equals the tag, which onBackStackChanged reads back.
     * commitAllowingStateLoss lets the call run after state is saved, at the risk of the
     * transaction being lost on recreation.
     */
    private fun showFragment(fragmentFactory: AbstractFragmentFactory, tag: String, fragmentArgs: Bundle?, replacedId: Int, addToBackStack: Boolean) {
        if (isFinishing) {
            return
        }

        if (TextUtils.isEmpty(tag) || tag != mCurrentFragmentTag) {
            val fragmentManager = supportFragmentManager
            var fragment: Fragment? = fragmentFactory.getFragment(fragmentManager, tag)
            if (fragment != null) {
                val ft = fragmentManager.beginTransaction()
                if (addToBackStack) {
                    ft.addToBackStack(tag)
                }
                // do not overwrite arguments of an already added fragment
                if (fragmentArgs != null && !fragment.isAdded) {
                    fragment.arguments = fragmentArgs
                }
                ft.replace(replacedId, fragment, tag)
                ft.commitAllowingStateLoss()

                mCurrentFragmentTag = tag
            }
        }
    }

    /**
     * Keeps mCurrentFragmentTag equal to the name of the top back stack entry, so popping back
     * makes showFragment treat that fragment as current again.
     */
    override fun onBackStackChanged() {
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        mCurrentFragmentTag = if (backStackEntryCount > 0) {
            val fragment = supportFragmentManager.getBackStackEntryAt(backStackEntryCount - 1)
            fragment.name
        } else {
            "emptyTag"
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(CURRENT_FRAGMENT, mCurrentFragmentTag)
        super.onSaveInstanceState(outState)
    }

    /**
     * Subclasses that host fragments return a factory; it is read once in onCreate.
     */
    protected open fun getFragmentFactory(): AbstractFragmentFactory? {
        return null
    }

    /**
     * Views whose layout params carry no margins are left unchanged.
     */
    protected fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            (v.layoutParams as ViewGroup.MarginLayoutParams).setMargins(l, t, r, b)
            v.requestLayout()
        }
    }

    /**
     * Screens without a connection_layout view are skipped by the null-safe call.
     */
    private fun setConnectionLevelStatus(connectivityStatus: ConnectionQuality) {
        val connectionLayout = findViewById<View>(R.id.connection_layout)
        connectionLayout?.visibility = if (connectivityStatus == ConnectionQuality.ABSENT) View.VISIBLE else View.GONE
    }

    /**
     * Returns false without showing anything while the previous dialog is still added; callers use
     * the result to act only when a dialog actually appears.
     */
    private fun showDialog(title: String?, msg: String?, btn1Name: String, btn2Name: String?, listener: MaterialDialogFragment.OnClickDialogListener?): Boolean {
        if (mCurrentDialog != null && mCurrentDialog!!.isAdded) {
            return false
        }

        val dialog = MaterialDialogFragment.createDialog(title, msg, btn1Name, btn2Name, listener)
        dialog.setOnDismissListener {
            mCurrentDialog = null
        }
        dialog.show(supportFragmentManager)
        mCurrentDialog = dialog

        return true
    }

    /**
     * The positive button is OK. The optional negative button, labelled with
     * NotificationsSettings, opens the wireless settings.
     */
    private fun showNoNetworkDialog(msgRes: Int, hasSettingsBtn: Boolean) {
        val btn2Name = if (hasSettingsBtn) getString(R.string.NotificationsSettings) else null
        val listener = object : MaterialDialogFragment.OnClickDialogListener {
            override fun onDialogPositiveClick(dialog: DialogFragment) {
                dialog.dismiss()
            }

            override fun onDialogNegativeClick(dialog: DialogFragment) {
                dialog.dismiss()
                if (hasSettingsBtn) {
                    this@AbsActivity.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                }
            }
        }
        // The UI alert is logged only when the dialog was actually shown, so a refused repeat is
        // not logged twice.
        if (showDialog(getString(R.string.ErrorDlgTitleConnectionError), getString(msgRes), getString(R.string.Ok), btn2Name, listener)) {
            val loggerManager = ServiceManager.getInstance().getManager("logger") as ILoggerManager
            loggerManager.logCSLEventUIAlert(R.string.ErrorDlgTitleConnectionError, msgRes)
        }
    }

    /**
     * The calling and login screens never offer the return-to-call dialog.
     */
    private fun onActiveCallInProgress(currentCallSession: CallInfoContaiter) {
        if (!isCallingScreen() && !isLoginScreen()) {
            showActiveCallSessionDialogIfNeeded(currentCallSession)
        }
    }

    /**
     * While a chooser is already shown, later events are ignored instead of stacking dialogs.
     */
    private fun showActiveCallSessionDialogIfNeeded(activeCallSession: CallInfoContaiter) {
        if (mActiveCallDialog != null && mActiveCallDialog!!.isAdded) {
            return
        }

        val activity = this

        mActiveCallDialog = MaterialDialogFragment.createSingleChoiceDialog(this@AbsActivity, null
        , resources.getStringArray(R.array.active_call_dlg_values)
        , MaterialDialogFragment.OnItemDialogClickListener { dialog, which ->
            when(which) {
                ACTIVE_CALL_TO_CALL_POS ->
                    StateBroadcastHelper.broadcastCallStartedIntent(activity, activeCallSession, true)
                else -> { /* do nothing */ }
            }
            // dismissAllowingStateLoss lets a pick made near a state save still close the dialog;
            // the field is cleared here and again by the dismiss listener.
            dialog.dismissAllowingStateLoss()
            mActiveCallDialog = null
        }).apply {
            setOnDismissListener {
                mActiveCallDialog = null
            }
            show(supportFragmentManager)
        }
    }

    /**
     * Closes a pending return-to-call chooser because no call is left to return to; the field is
     * cleared even if the dialog was not added.
     */
    private fun onAllCallsDisconnected() {
        if (mActiveCallDialog != null && mActiveCallDialog!!.isAdded) {
            mActiveCallDialog?.dismissAllowingStateLoss()
        }
        mActiveCallDialog = null
    }

    /**
     * Every screen except login closes its task stack. In the background or on the login screen,
     * only an automatic logout outside the calling screen posts a notification; otherwise
     * LoginActivity starts in a new, cleared task.
     */
    protected open fun onLogoutEventReceived(isAutoLogout: Boolean) {
        if (!isLoginScreen()) {
            ActivityCompat.finishAffinity(this)
        }

        val app = (application as OomaMobileApp)
        if (app.isAppInBackground() || isLoginScreen()) {
            if (isAutoLogout && !isCallingScreen()) NotificationsController.showAutoLogoutNotification(applicationContext)
        } else {
            val intent = Intent(this, LoginActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("is_launch", false)
                    .putExtra("is_auto_logout", isAutoLogout)
            startActivity(intent)
        }
    }

    /**
     * Results are processed only when both arrays are non-empty and of equal length; cancelled
     * requests deliver empty arrays and are passed straight to super.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val permissionCount = permissions.size
        val grantResultsCount = grantResults.size
        if (permissionCount > 0 && grantResultsCount > 0 && permissionCount == grantResultsCount) {
            permissionsChecker.onPermissionResult(requestCode, permissions)

            for (index in permissions.indices) {
                val permission = permissions[index]
                if (permission == Manifest.permission.READ_CONTACTS) {
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        (ServiceManager.getInstance().getManagerV2("personal_contacts_manager") as PersonalContactsManager).apply {
                            registerContactsChangesObserver()
                            loadContacts()
                        }

                        contactPermissionGrantedListeners.forEach { it.onContactPermissionGranted() }

                        // Stops after the first granted READ_CONTACTS, so the contacts manager and
                        // the listeners run once per result.
                        break
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The framework can throw IllegalStateException when back is handled after state is saved; the
     * press is logged and dropped instead of crashing.
     */
    override fun onBackPressed() {
        try {
            super.onBackPressed()
        } catch (e: IllegalStateException) {
            ASLog.e("Error: back key event after the activity has stopped, ignoring", e)
        }
    }

    fun addContactPermissionGrantedListener(listener : ContactPermissionGrantedListener) {
        contactPermissionGrantedListeners.add(listener)
    }

    fun removeContactPermissionGrantedListener(listener: ContactPermissionGrantedListener) {
        contactPermissionGrantedListeners.remove(listener)
    }

    /**
     * Implemented by screens that must reload when contacts access is granted; they add and remove
     * themselves with the two methods above.
     */
    interface ContactPermissionGrantedListener {
        fun onContactPermissionGranted()
    }

    /**
     * Calling screens override this to suppress the return-to-call dialog and the auto-logout
     * notification.
     */
    open fun isCallingScreen() = false

    open fun isLoginScreen() = false

    // By default the DND should be shown(if applicable)
    open fun showDndEnabledHeader() = true
}
