/*
 * Decides whether incoming chat notification events become system notifications. An event is
 * dropped when the user session is not active, in which case all chat notifications are also
 * cancelled, or when its channel is the one the user has open. A single lazily created instance
 * holds the context and the open channel. init() must run first so the context is set and the
 * instance is subscribed to the event bus. Screens report the open channel with setActiveChannel
 * and clearActiveChannel, and dismissals cancel the matching notification.
 */
package com.dortevik.mobile.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dortevik.android.asl.events.ChatChannelNotificationInfo;
import com.dortevik.android.asl.events.ChatNotificationShowEvent;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILoginManager;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.mobile.notifications.NotificationsController;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Controller for chat notification messages, checks the user session and the active channel.
 */
public class ChatNotificationController {
    private final static String LOG_TAG = "ChatNotificationController: ";

    @SuppressLint("StaticFieldLeak")
    private static ChatNotificationController instance;

    /**
     * Null when no channel is open.
     */
    private String activeChannel; //channel currently open by the user
    private Context context;

    public static ChatNotificationController getInstance() {
        if(ChatNotificationController.instance==null){
            ChatNotificationController.instance = new ChatNotificationController();
        }

        return ChatNotificationController.instance;
    }

    private ChatNotificationController() {

    }

    /**
     * Every notification call uses this context, so init must come before them; the registration
     * check lets init be called more than once.
     */
    public void init(Context context){
        this.context = context;

        final EventBus eventBus = ServiceManager.getInstance().getEventBus();
        if (!eventBus.isRegistered(this))
            eventBus.register(this);
    }

    public void setActiveChannel(String chatChannelId){
        ASLog.d(LOG_TAG + "setActiveChannel: chatChannelId = " + chatChannelId);

        this.activeChannel = chatChannelId;

        // Opening a channel clears any notification already shown for it.
        if(chatChannelId!=null) {
            // cancel notification for active channel
            NotificationsController.cancelChatNotification(context, chatChannelId);
        }
    }

    public void clearActiveChannel(String chatChannelId) {
        // Only a matching id clears the field, so a clear from a screen that is no longer the open
        // one leaves a newer active channel in place.
        if (activeChannel != null && activeChannel.equals(chatChannelId)) {
            activeChannel = null;
        }
    }

    void removeNotifications(ArrayList<String> chatChannels){
        for(String channelId : chatChannels){
            onChatNotificationDeleted(channelId);
        }
    }

    //User has dismiss the notification.
    public void onChatNotificationDeleted(String channelId){
        ASLog.d("ChatNotifications: onChatNotificationDeleted for " + channelId);
        NotificationsController.cancelChatNotification(context, channelId);
    }

    public void cancelAllNotifications() {
        ASLog.d(LOG_TAG + "cancelAllNotifications");
        NotificationsController.cancelAllChatNotifications(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatNotificationShowEvent(ChatNotificationShowEvent event) {
        // The session check runs first, so a logged-out state also cancels notifications already
        // shown.
        if (!checkIsActiveAndCancelNotificationIfNeeded()) {
            ASLog.d(LOG_TAG + "onChatNotificationShowEvent: There is no need to show chat notification, isUserSessionActive() check returns false");
            return;
        }
        ChatChannelNotificationInfo channelNotificationInfo = event.getChatChannelInfo();
        String channelId = channelNotificationInfo.getId();
        if (activeChannel != null && activeChannel.equals(channelId)) {
            ASLog.d(LOG_TAG + "onChatNotificationShowEvent: There is no need to show chat notification, it is active channel channelId = " + channelId);
            return;
        }

        showNotification(channelNotificationInfo);
    }

    private void showNotification(ChatChannelNotificationInfo channelNotificationInfo) {
        // The token is the channel id's hash code, so the same channel always gets the same token;
        // for example "abc" gives 96354.
        int notificationToken = channelNotificationInfo.getId().hashCode();
        NotificationsController.showChatNotification(context, channelNotificationInfo, notificationToken);
    }

    /**
     * Check if we are logged in. If not return false. Also cancel all notifications in this case.
     *
     * @return isUserSessionActive boolean
     */
    private boolean checkIsActiveAndCancelNotificationIfNeeded() {
        boolean isUserSessionActive = ((ILoginManager) ServiceManager.getInstance().getManager("login")).isUserSessionActive();
        if (!isUserSessionActive) {
            ASLog.e(LOG_TAG + "checkIsActiveAndCancelNotificationIfNeeded: We are not logged in. Cancel notifications.");
            cancelAllNotifications();
        }
        return isUserSessionActive;
    }
}
