/*
 * Builds manager instances from a string key. createManagerByName returns AbsManager subclasses
 * and createSpecialManagerByName returns IManager implementations. Each checks its own keys in
 * order and passes any unmatched key to the base AbsManagerFactory method. Feature toggles pick
 * some implementations at creation time, so the choice stays fixed for that instance. The
 * blackhole notification manager gets a websocket or an empty variant, and the chat manager gets a
 * Mattermost or an empty variant after it reads the configuration through ServiceManager. The
 * protected create methods let a subclass replace one manager without changing the dispatch.
 */
package com.dortevik.android.asl.managers;

import android.content.Context;

import com.dortevik.android.asl.appstate.featuretoggles.Feature;
import com.dortevik.android.asl.bookcontacts.repository.BookContactsRepositoryFactory;
import com.dortevik.android.asl.chat.repository.EmptyChatManager;
import com.dortevik.android.asl.chat.repository.MattermostChatManager;
import com.dortevik.android.asl.contacts.domain.bookcontacts.BookContactsManager;
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManagerImpl;
import com.dortevik.android.asl.devices.managers.DevicesManager;
import com.dortevik.android.asl.faxes.v2.managers.FaxManager;
import com.dortevik.android.asl.login.managers.AccessTokenManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.IManager;
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager;
import com.dortevik.android.asl.managers.userpresence.UserPresenceManagerImpl;
import com.dortevik.android.asl.messaging.bulk.api.MessagingBulkWebApiRepositoryImpl;
import com.dortevik.android.asl.messaging.delayed.api.MessagingDelayedSendWebApiRepositoryImpl;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.review.ReviewManager;
import com.dortevik.android.asl.voicemail.greetings.data.GreetingsRepositoryImpl;
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingsManagerImpl;

public class ManagerFactory extends AbsManagerFactory {

    /**
     * The context is passed to the base class and is later read as mContext by the managers that
     * need it.
     */
    ManagerFactory(Context context) {
        super(context);
    }

    @Override
    AbsManager createManagerByName(String manager) {
        // Keys are compared with equals on the constant, so a null key matches nothing here and
        // goes to the base class.
        if (Managers.MESSAGING_MANAGER.equals(manager)) {
            return createMessagingManager();
        }

        if (Managers.BLACKHOLE_NOTIFICATIONS_MANAGER.equals(manager)) {
            return createBlackholeNotificationManager();
        }

        // This key is a literal rather than a Managers constant, so callers must pass exactly this
        // string.
        if ("extension_manager".equals(manager)) {
            return createExtensionContactsManager();
        }

        // Keys not handled here, such as the call manager key, fall back to the base factory,
        // which may call the overridden createCallManager.
        return super.createManagerByName(manager);
    }

    @Override
    protected IManager createSpecialManagerByName(String manager) {
        if (Managers.MESSAGING_SETTINGS_MANAGER.equals(manager)) {
            return createMessagingSettingManager();
        }

        if (Managers.COUNTERS_MANAGER.equals(manager)) {
            return new CountersManager();
        }

        if (Managers.USER_PRESENCE_MANAGER.equals(manager)) {
            // The toggle is read once here, so the presence manager keeps the value it had when it
            // was built.
            return new UserPresenceManagerImpl(Feature.MATTERMOST_USER_PRESENCE.isEnabled());
        }

        if (Managers.MATTERMOST_CHAT_MANAGER.equals(manager)) {
            return createChatManager();
        }

        if (Managers.REVIEW_MANAGER.equals(manager)) {
            return new ReviewManager();
        }


        if (Managers.FEATURE_MANAGER.equals(manager)) {
            return new FeatureManager();
        }

        if ("devices".equals(manager)) {
            return new DevicesManager();
        }

        if (Managers.ACCESS_TOKEN_MANAGER.equals(manager)) {
            return createAccessTokenManager();
        }

        if (Managers.USER_CHOICE_FEATURE_MANAGER.equals(manager)) {
            return new UserChoiceFeatureManager();
        }

        if (Managers.PROFILE_EVENTS_MANAGER.equals(manager)) {
            return new ProfileEventsManager();
        }

        if (Managers.FAX_MANAGER.equals(manager)) {
            return createFaxManager();
        }

        if (Managers.VM_GREETINGS_MANAGER.equals(manager)) {
            // Each greetings manager gets its own repository bound to the factory's context.
            return new GreetingsManagerImpl(new GreetingsRepositoryImpl(mContext));
        }

        if ("book_contacts_manager".equals(manager)) {
            return new BookContactsManager(BookContactsRepositoryFactory.create());
        }

        if ("voicemails_manager".equals(manager)) {
            return createVoicemailManager();
        }

        if ("call_handling_manager".equals(manager)) {
            return createCallHandlingManager();
        }

        if ("call_park_manager".equals(manager)) {
            return createCallParkManager();
        }

        // An unmatched key is resolved by AbsManagerFactory, which may also handle the voicemail,
        // call handling and call park keys through the methods called above.
        return super.createSpecialManagerByName(manager);
    }

    protected MessagingManager createMessagingManager() {
        return new MessagingManager(mContext,
                new MessagingLibraryWrapper(),
                new MessagingBulkWebApiRepositoryImpl(),
                new MessagingDelayedSendWebApiRepositoryImpl());
    }

    protected IMessagingSettingsManager createMessagingSettingManager() {
        return MessagingSettingsManagerFactory.create();
    }

    @Override
    protected AbsManager createCallManager() {
        return new CallManager(mContext);
    }

    protected IManager createChatManager() {
        // The configuration manager must be registered under "configuration" and must return a
        // non-null configuration. Otherwise the next lines throw a NullPointerException.
        IConfigurationManager configurationManager = (IConfigurationManager) ServiceManager.getInstance()
                .getManager("configuration");
        ConfigurationModel configurationModel = configurationManager.getConfiguration();

        // Either chat toggle is enough, but a server chat entry is also required. For example,
        // CHAT_KAZOO on with getServerChat() returning null gives EmptyChatManager.
        if ((Feature.CHAT_MATTERMOST.isEnabled() || Feature.CHAT_KAZOO.isEnabled())
                && configurationModel.getServerChat() != null) {
            return new MattermostChatManager(mContext);
        }

        return new EmptyChatManager();
    }

    protected AbsManager createBlackholeNotificationManager() {
        // The toggle is read only when the manager is created, so changing it later does not swap
        // an existing instance.
        return Feature.NOTIFICATION_USE_BLACKHOLE.isEnabled() ?
                new NotificationsBlackholeWebsocketManager(mContext) :
                new NotificationsBlackholeEmptyManager(mContext);
    }

    protected FaxManager createFaxManager() {
        return FaxManagerFactory.create(mContext);
    }

    protected IManager createAccessTokenManager() {
        return new AccessTokenManager();
    }

    private AbsManager createExtensionContactsManager() {
        // The extension repository comes from the base factory's getExtensionRepository.
        return new ExtensionManagerImpl(mContext, getExtensionRepository());
    }

}
