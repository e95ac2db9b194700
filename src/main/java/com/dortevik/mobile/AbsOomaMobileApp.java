/*
 * Base Application that starts the app-wide services and tracks whether any activity is visible,
 * so it can run foreground and background transitions. onCreate registers the activity lifecycle
 * callbacks and the broadcast receivers, then initialises ServiceManager with the build's feature
 * list. After that it sets up the logger, registers this object on the EventBus, requests the
 * account and creates the presence controller. The lifecycle callbacks keep mCurrentActivity,
 * mCurrentActivityName and isInBackground up to date. A pause schedules a delayed check, and
 * whether another activity resumes in time decides if onAppGoesBackground runs. The @Subscribe
 * methods react to logout, network, push, contact, rating, locale, permission and restriction
 * events, mostly by showing or cancelling notifications and toasts.
 */
package com.dortevik.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dortevik.android.asl.BaseApp;
import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager;
import com.dortevik.android.asl.events.ContactUpdEvent;
import com.dortevik.android.asl.events.LocaleUpdEvent;
import com.dortevik.android.asl.events.LogoutEvent;
import com.dortevik.android.asl.events.MultipleCallsCountRestrictionEvent;
import com.dortevik.android.asl.events.PermissionBluetoothRequestedInCallEvent;
import com.dortevik.android.asl.events.PermissionNotGrantedCallMissedEvent;
import com.dortevik.android.asl.events.PoorNetEvent;
import com.dortevik.android.asl.events.PushNotifReceivedEvent;
import com.dortevik.android.asl.events.RatingsCounterNeedsToBeUpdEvent;
import com.dortevik.android.asl.events.RestrictionEventType;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.SipCallBroadcastReceiver;
import com.dortevik.android.asl.managers.interfaces.ICallManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.managers.userpresence.UserPresenceController;
import com.dortevik.android.asl.network.ConnectivityManager;
import com.dortevik.android.asl.push.models.BasePushMessageModel;
import com.dortevik.android.asl.review.IReviewManager;
import com.dortevik.android.asl.review.ReviewCallSession;
import com.dortevik.android.asl.sip.models.CallInfoContaiter;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.ClPreferencesSettings;
import com.dortevik.android.asl.utils.CrashHandler;
import com.dortevik.android.asl.utils.GSMCallStateReceiver;
import com.dortevik.android.asl.utils.SystemUtils;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.mobile.base.GlobalNotificationController;
import com.dortevik.mobile.notifications.NotificationsController;
import com.dortevik.mobile.ui.AbsActivity;
import com.dortevik.mobile.ui.call.CallNotificationReceiver;
import com.dortevik.mobile.ui.player.PlayerController;
import com.dortevik.mobile.utilities.SyncBroadcastReceiver;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsOomaMobileApp extends BaseApp {
    /**
     * Milliseconds the delayed pause check waits. It covers the gap between one activity pausing
     * and the next one resuming during in-app navigation.
     */
    private static final int ACTIVITY_RESUMED_TIMEOUT = 500;

    /**
     * Created at the end of onCreate; both transition hooks call it, so they must not run before
     * onCreate has finished.
     */
    private UserPresenceController mUserPresenceController;

    /**
     * Starts as true, so the first activity to resume triggers onAppGoesForeground.
     */
    private boolean isInBackground = true;

    /**
     * Holds the class name while an activity is resumed and is set to null on pause; the delayed
     * pause check reads it to see whether another activity resumed.
     */
    private String mCurrentActivityName;
    /**
     * Held weakly, so it does not stop the activity from being garbage collected; get() may return
     * null.
     */
    private WeakReference<Activity> mCurrentActivity;

    private final GlobalNotificationController globalNotificationController = new GlobalNotificationController();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        Context context = getApplicationContext();
        registerAppReceivers(context);

        ServiceManager serviceManager = ServiceManager.getInstance();
        // The feature names come from BuildConfig.ENABLED_FEATURES, a string split on commas.
        serviceManager.init(context, Arrays.asList(BuildConfig.ENABLED_FEATURES));

        NotificationsController.INSTANCE.initialize(context);

        // Managers are looked up by string key and cast; if the key returns a manager of another
        // type, the cast throws ClassCastException during startup.
        ILoggerManager iLoggerManager = (ILoggerManager) serviceManager.getManager("logger");
        iLoggerManager.initCL(new CrashHandler());

        EventBus eventBus = serviceManager.getEventBus();
        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when this instance is already registered.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        iLoggerManager.logCSLEventSystemStart();

        IAccountManager iAccountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
        iAccountManager.requestAccount();

        globalNotificationController.start();

        mUserPresenceController = new UserPresenceController();
        VoicemailBoxesEventsObserver.observe(this);
    }

    /**
     * Registers four receivers on the given context, each with its own filter. The SIP call
     * receiver is registered twice with the same instance: once with action-only filters and once
     * with a filter that also matches the "call" data scheme.
     */
    private void registerAppReceivers(Context context) {
        ASLog.d("Registering sip call receiver.");
        SipCallBroadcastReceiver receiverCall = new SipCallBroadcastReceiver();
        IntentFilter intentFilterCall = new IntentFilter();
        intentFilterCall.addAction("com.voxter.mobile.CALL_STARTED");
        intentFilterCall.addAction("com.voxter.mobile.CALL_STATE_CHANGED");
        intentFilterCall.addAction("com.voxter.mobile.CALL_MEDIA_CHANGED");
        intentFilterCall.addAction("com.voxter.mobile.PKG_LOSS");
        intentFilterCall.addAction("com.voxter.mobile.SIP_STACK_DESTROYED");
        SystemUtils.registerReceiver(context, receiverCall, intentFilterCall, true);
        // The call-started broadcast carries the call screen's data URI, which a filter without
        // data never matches.
        IntentFilter intentFilterCallStarted = new IntentFilter("com.voxter.mobile.CALL_STARTED");
        intentFilterCallStarted.addDataScheme("call");
        SystemUtils.registerReceiver(context, receiverCall, intentFilterCallStarted, true);

        ASLog.d("Registering call notification receiver.");
        CallNotificationReceiver receiverNotification = new CallNotificationReceiver();
        IntentFilter intentFilterNotification = new IntentFilter();
        intentFilterNotification.addAction("com.voxter.mobile.ACTION_CALL_NOTIFICATION_ACCEPT_INCOMING_BTN");
        intentFilterNotification.addAction("com.voxter.mobile.ACTION_CALL_NOTIFICATION_DECLINE_INCOMING_BTN");
        intentFilterNotification.addAction("com.voxter.mobile.ACTION_CALL_NOTIFICATION_END_ACTIVE_BTN");
        intentFilterNotification.addAction("com.voxter.mobile.CALL_NOTIFICATION_UPDATE");
        intentFilterNotification.addAction("com.voxter.mobile.CALL_NOTIFICATION_START_INCOMING");
        intentFilterNotification.addAction("com.voxter.mobile.ACTION_CALL_NOTIFICATION_CLEAR");
        SystemUtils.registerReceiver(context, receiverNotification, intentFilterNotification, true);

        ASLog.d("Registering Sync broadcast receiver.");
        SyncBroadcastReceiver receiverSync = new SyncBroadcastReceiver();
        IntentFilter intentFilterSync = new IntentFilter();
        intentFilterSync.addAction("com.voxter.mobile.SYNC_ACTION");
        intentFilterSync.addAction("com.voxter.mobile.CELL_CALL_ACTION");
        SystemUtils.registerReceiver(context, receiverSync, intentFilterSync, true);

        ASLog.d("Registering GSM receiver");
        GSMCallStateReceiver receiverGSM = new GSMCallStateReceiver();
        IntentFilter intentFilterGSM = new IntentFilter();
        // System phone-state and outgoing-call broadcasts, as opposed to the app's own actions
        // above.
        intentFilterGSM.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilterGSM.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        SystemUtils.registerReceiver(context, receiverGSM, intentFilterGSM, true);
    }

    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityCallbacksAdapter() {
        @Override
        public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            // Replaced on every resume, so it always points at the most recently resumed activity.
            mCurrentActivity = new WeakReference<>(activity);
            mCurrentActivityName = activity.getClass().getName();

            // Only a change from background to foreground runs onAppGoesForeground. For example,
            // if A pauses and B resumes within the timeout, the flag is still false and B only
            // updates the current-activity fields.
            if (isInBackground) {
                isInBackground = false;
                onAppGoesForeground(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            // Cleared so the delayed check can tell whether any activity resumed in the meantime.
            mCurrentActivityName = null;
            // The app is treated as backgrounded only if no activity resumes within the timeout
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Example: A pauses at t=0 and B resumes at t=120 ms, so at t=500 ms the name is
                // set again and nothing happens. If no activity resumes, for instance after Home
                // is pressed, the name is still null and the app is marked as background.
                if (mCurrentActivityName == null) {
                    isInBackground = true;
                    onAppGoesBackground();
                }
            }, ACTIVITY_RESUMED_TIMEOUT);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Every activity start, not only the first one, asks the connectivity manager to
            // refresh its state.
            super.onActivityStarted(activity);
            ((ConnectivityManager) ServiceManager.getInstance().getManagerV2("connectivityManager"))
                    .updateConnectivityState();
        }
    };

    /**
     * Always cancels notifications, closes the player and resets the start destination. The rest
     * runs only while the app is in the background: it finishes the remembered activity's task,
     * then shows an auto-logout or an internal-error notification unless the logout was normal.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        cancelAllNotifications();

        PlayerController.INSTANCE.close();

        AppConfigStore.INSTANCE.resetStartDestination();
        // In the foreground, only the cleanup above runs.
        if (isInBackground) {
            if (mCurrentActivity != null) {
                Activity activity = mCurrentActivity.get();
                // A calling screen, or an activity that is already destroyed or collected, is left
                // alone, and the code falls through to the notification step.
                boolean callingScreen = activity instanceof AbsActivity && ((AbsActivity) activity).isCallingScreen();
                if (activity != null && !activity.isDestroyed() && !callingScreen) {
                    // Cleared before finishAffinity, so later logouts do not act on an activity
                    // that is finishing.
                    mCurrentActivity = null;
                    ActivityCompat.finishAffinity(activity);
                    // When the finished task was on the login screen, the method returns without
                    // showing a logout notification.
                    if (activity instanceof AbsActivity && ((AbsActivity) activity).isLoginScreen()) {
                        return;
                    }
                }
            }

            // A normal logout shows nothing. Otherwise the auto-logout flag chooses between the
            // two notifications.
            if (!event.isNormalLogout()) {
                if (event.isAutoLogout()) {
                    NotificationsController.showAutoLogoutNotification(this);
                } else {
                    NotificationsController.showLogoutInternalErrorNotification(this);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPoorNetEvent(PoorNetEvent event) {
        // A long toast is shown for every event; there is no de-duplication here.
        Toast.makeText(this, getString(R.string.ErrorPoorNetwork), Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushNotifReceivedEvent(PushNotifReceivedEvent event) {
        showPushIfNeeded(event.getModel());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactUpdEvent(ContactUpdEvent event) {
        // Clears Picasso's whole cache, so contact images are loaded again instead of being served
        // from the cache.
        PicassoTools.clearCache(Picasso.get());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRatingsCounterNeedsToBeUpdEvent(RatingsCounterNeedsToBeUpdEvent event) {
        // The call info is wrapped as a VoIP review session before it is passed to the review
        // manager.
        CallInfoContaiter callInfoContainer = event.getCallInfoContainer();
        ((IReviewManager) ServiceManager.getInstance().getManagerV2("review_manager"))
                .updateReviewState(ReviewCallSession.voip(callInfoContainer));
    }

    /**
     * Package-private; it clears chat, unread-voicemail and then all remaining notifications.
     */
    void cancelAllNotifications() {
        NotificationsController.cancelAllChatNotifications(this);
        NotificationsController.cancelAllUnreadVoicemailsNotification(this);
        NotificationsController.cancelAllNotifications(this);
    }

    @Override
    public void onLowMemory() {
        // Logs the low-memory and stop events before delegating to the superclass.
        ILoggerManager iLoggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        iLoggerManager.logCSLEventSystemLowMemory();
        iLoggerManager.logCSLEventSystemStop();
        super.onLowMemory();
    }

    /**
     * Test pushes show a fixed message, plus the round trip when a timestamp is present (-1 means
     * none). For example, a push sent at 1,000 ms and handled at 1,350 ms appends 350. Other
     * pushes appear as a toast of their toString() only when the configuration's isNeedShowPush
     * flag is set.
     */
    private void showPushIfNeeded(BasePushMessageModel model) {
        if ("test_push".equals(model.getCategory())) {
            long sentAt = model.getTimestamp();
            StringBuilder message = new StringBuilder().append(getString(R.string.TestPushMessage));
            if (sentAt != -1) {
                long timeSpent = System.currentTimeMillis() - sentAt;
                message
                        .append(" ")
                        .append(String.format(getString(R.string.TestPushRTTMessageFormat), timeSpent));
            }
            Toast.makeText(this, message.toString(), Toast.LENGTH_LONG).show();
        } else {
            IConfigurationManager iConfigurationManager = (IConfigurationManager) ServiceManager.getInstance()
                    .getManager("configuration");
            if (iConfigurationManager.getConfiguration().isNeedShowPush()) {
                Toast.makeText(this, model.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs from the delayed pause check on the main looper. It logs the inactive and background
     * events, switches the call manager into background mode and notifies the presence controller.
     * Overrides should call super.
     */
    protected void onAppGoesBackground() {
        ASLog.i("Application goes to the background mode.");
        ServiceManager serviceManager = ServiceManager.getInstance();
        ILoggerManager iLoggerManager = (ILoggerManager) serviceManager.getManager("logger");
        iLoggerManager.logCSLEventSystemInactive();
        iLoggerManager.logCSLEventSystemBackground();
        ((ICallManager) serviceManager.getManager("call")).setBackgroundModeEnabled(true);
        mUserPresenceController.onAppGoesBackground();
    }

    /**
     * Called once per background-to-foreground transition with the activity that has just resumed.
     * It logs the activity and device-state events, checks the device settings, takes the call
     * manager out of background mode, registers the contacts observer and notifies the presence
     * controller.
     */
    protected void onAppGoesForeground(Activity activity) {
        ASLog.i("Application goes to the foreground mode.");
        ServiceManager serviceManager = ServiceManager.getInstance();
        ILoggerManager iLoggerManager = (ILoggerManager) serviceManager.getManager("logger");
        iLoggerManager.logCSLEventSystemActive();
        iLoggerManager.logCSLEventSystemForeground();
        iLoggerManager.logPowerSaveModeIfEnabled();
        iLoggerManager.logDataSaverModeIfApplicable();
        iLoggerManager.logCSLEventSystemLowMemory();
        iLoggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_USER_ACTIVITY, CLTypes.GaAction.GA_USER_ACTIVITY_APP_BROUGHT_TO_FOREGROUND);

        ClPreferencesSettings.checkDeviceSettings(getApplicationContext());

        ((ICallManager) serviceManager.getManager("call")).setBackgroundModeEnabled(false);
        PersonalContactsManager personalContactsManager = (PersonalContactsManager) serviceManager.getManagerV2("personal_contacts_manager");
        personalContactsManager.registerContactsChangesObserver();
        mUserPresenceController.onAppGoesForeground();
    }

    /**
     * Reflects the last transition, which can lag up to ACTIVITY_RESUMED_TIMEOUT behind the last
     * pause.
     */
    public boolean isAppInBackground() {
        return isInBackground;
    }

    /**
     * No thread mode is given, so EventBus's default POSTING mode runs this on whichever thread
     * posted the event. It repeats the startup initialisation of NotificationsController.
     */
    @Subscribe
    public void onLocaleUpdEvent(LocaleUpdEvent event) {
        NotificationsController.INSTANCE.initialize(getApplicationContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionNotGrantedCallMissedEvent(PermissionNotGrantedCallMissedEvent event) {
        NotificationsController.showMissedCallsPermissionNotification(getApplicationContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionBluetoothRequestedInCallEvent(PermissionBluetoothRequestedInCallEvent event) {
        NotificationsController.showBluetoothPermissionNotification(getApplicationContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMultipleCallsCountRestrictionEvent(MultipleCallsCountRestrictionEvent event) {
        // Only missed-incoming-call restrictions produce a notification; other restriction types
        // are ignored.
        if (event.getType() == RestrictionEventType.MISSED_INCOMING_CALL) {
            NotificationsController.showMissedCallsRestrictionsNotification(getApplicationContext(), event.getRestrictionCount());
        }
    }
}
