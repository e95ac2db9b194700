/*
 * Concrete application layer that builds the Dagger component in its constructor, so the component
 * exists before onCreate. After the base startup it initialises Branch and the messaging and chat
 * notification controllers. It also subscribes to messaging-limit and GSM call events, relying on
 * the base class having registered this instance on the EventBus.
 */
package com.dortevik.mobile;

import android.content.Context;
import android.text.TextUtils;

import com.dortevik.android.asl.events.CellularCallEvent;
import com.dortevik.android.asl.events.GsmCallEvent;
import com.dortevik.android.asl.events.MessagingLimitEvent;
import com.dortevik.mobile.di.app.AppComponent;
import com.dortevik.mobile.di.app.DaggerAppComponent;
import com.dortevik.mobile.notifications.NotificationsController;
import com.dortevik.mobile.ui.chat.ChatNotificationController;
import com.dortevik.mobile.ui.messaging.MessagingNotificationController;

import io.branch.referral.Branch;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseOfficeOomaMobileApp extends AbsOomaMobileApp {

    private final AppComponent appComponent;

    public BaseOfficeOomaMobileApp() {
        // Built once with this application; getAppComponent returns this same instance for the
        // life of the process.
        appComponent = DaggerAppComponent.factory().create(this);
    }

    @Override
    public void onCreate() {
        // Calling super first means ServiceManager, the EventBus registration and
        // NotificationsController are ready before the controllers below are initialised.
        super.onCreate();

        Branch.getAutoInstance(this);

        Context context = getApplicationContext();
        MessagingNotificationController.getInstance().init(context);
        ChatNotificationController.getInstance().init(context);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagingLimits(MessagingLimitEvent event) {
        String message = event.getMessage();
        // A null or empty message shows no notification.
        if (!TextUtils.isEmpty(message)) {
            NotificationsController.showMessagingLimitNotification(this, message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCellularCallEvent(CellularCallEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGsmCallEvent(GsmCallEvent event) {
        // Only the ARRIVED state cancels the incoming cellular-call notification; other states are
        // ignored.
        if (event.getGsmCallState() == GsmCallEvent.GsmCallState.ARRIVED) {
            NotificationsController.cancelIncomingCellCallNotification(getApplicationContext());
        }
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
