/*
 * Builds the app's manager objects from string keys, wiring each manager to the data sources,
 * repositories and controllers it needs. Two lookups route a key to its builder.
 * createManagerByName returns AbsManager types, and createSpecialManagerByName returns IManager
 * types. Both return null for a null, empty or unknown key. Several builders pick an
 * implementation from Feature toggles checked at the moment of the call, so a toggle read once
 * shapes that manager for its whole life. Most builders hand over the Context stored at
 * construction. The voicemail repository also reads the configuration manager through
 * ServiceManager.
 */
package com.dortevik.android.asl.managers;

import android.content.Context;
import android.text.TextUtils;

import com.dortevik.android.asl.account.impl.AccountAPIImpl;
import com.dortevik.android.asl.account.managers.AccountManager;
import com.dortevik.android.asl.account.repositories.AccountRepository;
import com.dortevik.android.asl.accountprefs.impl.AccountPreferencesDataSourceLocalImpl;
import com.dortevik.android.asl.accountprefs.impl.AccountPreferencesDataSourceRemoteImpl;
import com.dortevik.android.asl.accountprefs.repositories.AccountPreferencesRepository;
import com.dortevik.android.asl.appstate.AppStateManager;
import com.dortevik.android.asl.appstate.featuretoggles.Feature;
import com.dortevik.android.asl.blocklists.data.repository.BlockListRepositoryImpl;
import com.dortevik.android.asl.blocklists.data.source.BlockListDataSource;
import com.dortevik.android.asl.blocklists.domain.manager.BlockListManagerImpl;
import com.dortevik.android.asl.bookcontacts.repository.BookContactsRepository;
import com.dortevik.android.asl.bookcontacts.repository.BookContactsRepositoryFactory;
import com.dortevik.android.asl.callflows.v2.data.CallFlowDataSource;
import com.dortevik.android.asl.callflows.v2.data.CallFlowRepositoryImpl;
import com.dortevik.android.asl.callflows.v2.domain.CallHandlingManagerImpl;
import com.dortevik.android.asl.callpark.data.CallParkDataRepositoryImpl;
import com.dortevik.android.asl.callpark.data.api.CallParkDataSource;
import com.dortevik.android.asl.callpark.domain.CallParkManagerImpl;
import com.dortevik.android.asl.config.managers.ConfigurationManager;
import com.dortevik.android.asl.contacts.data.personal.PersonalContactDataSourceImpl;
import com.dortevik.android.asl.contacts.data.personal.PersonalContactsChangeObserverImpl;
import com.dortevik.android.asl.contacts.data.personal.PersonalContactsRepository;
import com.dortevik.android.asl.contacts.domain.GeneralContactsManager;
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManagerImpl;
import com.dortevik.android.asl.contacts.domain.shared.SharedContactsManagerImpl;
import com.dortevik.android.asl.favorites.data.extension.ExtensionFavoriteRepositoryImpl;
import com.dortevik.android.asl.favorites.data.extension.ExtensionFavoritesLocalDataSourceImpl;
import com.dortevik.android.asl.favorites.data.personal.PersonalFavoritesLocalDataSourceImpl;
import com.dortevik.android.asl.favorites.data.personal.PersonalFavoritesRepositoryImpl;
import com.dortevik.android.asl.favorites.data.shared.SharedFavoriteRepositoryImpl;
import com.dortevik.android.asl.favorites.data.shared.SharedFavoritesLocalDataSourceImpl;
import com.dortevik.android.asl.favorites.domain.FavoritesManager;
import com.dortevik.android.asl.favorites.domain.extension.ExtensionFavoritesController;
import com.dortevik.android.asl.favorites.domain.personal.PersonalFavoritesController;
import com.dortevik.android.asl.favorites.domain.shared.SharedFavoritesController;
import com.dortevik.android.asl.login.iam.repository.IamLoginRepository;
import com.dortevik.android.asl.login.iam.repository.IamLoginRepositoryFactory;
import com.dortevik.android.asl.login.managers.AbsLoginManager;
import com.dortevik.android.asl.login.managers.LoginByNameManager;
import com.dortevik.android.asl.login.managers.LoginByNumberManager;
import com.dortevik.android.asl.managers.audio.AudioModeChangedHelper;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.IManager;
import com.dortevik.android.asl.managers.kazoocdrs.CdrRepositoryFactory;
import com.dortevik.android.asl.messaging.templates.domain.manager.MessagingTemplateManagerImpl;
import com.dortevik.android.asl.messaging.templates.domain.repository.MessagingTemplateRepositoryFactory;
import com.dortevik.android.asl.messaging.verification.data.VerificationRepositoryImpl;
import com.dortevik.android.asl.messaging.verification.domain.VerificationManagerImpl;
import com.dortevik.android.asl.network.ConnectivityDataSourceImpl;
import com.dortevik.android.asl.network.ConnectivityManagerImpl;
import com.dortevik.android.asl.network.ConnectivityRepository;
import com.dortevik.android.asl.pushtoken.PushTokenManager;
import com.dortevik.android.asl.pushtoken.impl.PushTokenImpl;
import com.dortevik.android.asl.repository.extension.ExtensionByUserRepositoryImpl;
import com.dortevik.android.asl.repository.extension.ExtensionRepository;
import com.dortevik.android.asl.repository.extension.ExtensionRepositoryImpl;
import com.dortevik.android.asl.repository.login.LoginByNameRepository;
import com.dortevik.android.asl.repository.login.LoginByNumberRepository;
import com.dortevik.android.asl.repository.login.LoginRepository;
import com.dortevik.android.asl.users.data.UserDataSource;
import com.dortevik.android.asl.voicemails.data.repository.VoicemailsRepositoryImpl;
import com.dortevik.android.asl.voicemails.data.source.local.VoicemailsLocalDataSourceImpl;
import com.dortevik.android.asl.voicemails.data.source.remote.VoicemailsRemoteDataSourceImpl;
import com.dortevik.android.asl.voicemails.domain.VoicemailsRepository;
import com.dortevik.android.asl.voicemails.domain.manager.VoicemailsManagerImpl;
import com.dortevik.android.asl.voicemails.domain.manager.controllers.DeletedVoicemailsController;
import com.dortevik.android.asl.voicemails.domain.manager.controllers.InboxVoicemailsController;
import com.dortevik.jcc.SharedLibraryLoader;

/**
 * Base factory whose protected builders subclasses can override to swap in other manager types,
 * while the key-to-builder routing stays in the two lookup methods.
 */
abstract class AbsManagerFactory {

    /**
     * Context given to most managers built here; it is stored once and never replaced, so every
     * manager from one factory shares the same Context.
     */
    protected Context mContext;

    /**
     * Takes the Context as given, with no null check; a null here would only surface later, inside
     * whichever manager uses it.
     */
    AbsManagerFactory(Context context) {
        mContext = context;
    }

    /**
     * Maps a key to a new AbsManager instance on every call; the factory itself caches nothing, so
     * calling twice with "call" yields two separate CallManager objects.
     */
    AbsManager createManagerByName(String name) {
        // TextUtils.isEmpty is true for both null and "", and the guard must come first because a
        // Java switch on a null String throws NullPointerException.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        switch (name) {
            case "account":
                return createAccountManager();

            case "login":
                return createLoginManager();

            case "call":
                return createCallManager();

            case "audio":
                return createMediaManager();

            case "calllogs":
                return createCallLogsManager();

            case "preference":
                return createPreferenceManager();

            case "encrypted_preference":
                return createEncryptedPreferencesManager();

            case "contacts":
                return createContactManager();

            case "logger":
                return createLoggerManager();

            case "key_store":
                return createKeyStoreManager();

            case "web_api":
                return createWebAPIManager();

            case "push_notification":
                return createPushNotificationsManager();

            case "model_storage":
                return createModelStorageManager();

            case "configuration":
                return createConfigurationManager();

            case "account_prefs":
                return createAccountPreferencesManager();

            case "user_notification":
                return createUserNotificationsManager();

            case "localization":
                return createLocalizationManager();

            // Unknown keys fall through to the null return below, so callers must treat null as
            // "no such manager" rather than expect an exception.
            default:
                break;
        }

        return null;
    }

    /**
     * Second lookup for managers typed only as IManager; keys here are disjoint from those in
     * createManagerByName, so a caller must know which method owns a key.
     */
    protected IManager createSpecialManagerByName(String name) {
        // Same null/empty guard as in createManagerByName, needed for the same switch-on-null
        // reason.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        switch (name) {
            case "push_token_v2":
                return createPushTokenManager();
            case "app_state":
                return createAppStateManager();
            case "favorites_manager":
                return createFavoritesManager();
            case "shared_contacts_manager":
                return createSharedContactsManager();
            case "general_contacts_manager":
                return createGeneralContactsManager();
            case "personal_contacts_manager":
                return createPersonalContactsManager();
            case "messaging_template_manager":
                return createMessagingTemplateManager();
            // Matching is exact and case-sensitive, so this key must be passed in this camel-case
            // form, unlike the underscore style of the other keys.
            case "connectivityManager":
                return createConnectivityManager();
            case "block_list":
                return createBlockListManager();
            case "verification_manager":
                return createVerificationManager();

            default:
                break;
        }
        // Reached for any key not listed above, e.g. "account" asked of this method returns null
        // even though createManagerByName knows it.
        return null;
    }

    protected ModelStorageManager createModelStorageManager() {
        return new ModelStorageManagerWrapper(mContext);
    }

    /**
     * The audio-mode helper comes from its own factory using the same Context, then is injected so
     * the media manager does not build it itself.
     */
    protected OomaMediaManager createMediaManager() {
        AudioModeChangedHelper audioModeChangedHelper =
                AudioModeChangedHelper.Factory.create(mContext);
        return new OomaMediaManager(mContext, audioModeChangedHelper);
    }

    /**
     * One repository instance is shared by the inbox controller, the deleted controller and the
     * manager, so all three read and change the same voicemail data.
     */
    protected IManager createVoicemailManager() {
        VoicemailsRepository repository = createVoicemailRepository();
        return new VoicemailsManagerImpl(new InboxVoicemailsController(repository),
                new DeletedVoicemailsController(repository), repository);
    }

    /**
     * Decides whether the remote source works with multiple voicemail boxes, then pairs that
     * remote source with a local one.
     */
    private VoicemailsRepository createVoicemailRepository() {
        boolean isMultipleVmBoxEnabled;
        // Multiple boxes need both the VMBOXES_V2 toggle and the configuration flag; toggle on
        // with config false gives false, and toggle off gives false without touching configuration
        // at all.
        if (Feature.VMBOXES_V2.isEnabled()) {
            // The cast assumes whatever ServiceManager holds under "configuration" implements
            // IConfigurationManager; that manager and its configuration must be available before
            // this runs, or the call chain fails.
            IConfigurationManager configManager = (IConfigurationManager)
                    ServiceManager.getInstance().getManager("configuration");
            isMultipleVmBoxEnabled = configManager.getConfiguration().isMultipleVmBoxEnabled();
        } else {
            isMultipleVmBoxEnabled = false;
        }
        return new VoicemailsRepositoryImpl(new VoicemailsRemoteDataSourceImpl(isMultipleVmBoxEnabled),
            new VoicemailsLocalDataSourceImpl());
    }

    /**
     * Builds a fresh verification repository for each manager rather than sharing one.
     */
    protected IManager createVerificationManager() {
        VerificationRepositoryImpl repository = new VerificationRepositoryImpl();
        return new VerificationManagerImpl(repository);
    }

    /**
     * Call handling needs two repositories: call flows from their own data source, and account
     * preferences assembled from remote, local and user data sources.
     */
    protected IManager createCallHandlingManager() {
        CallFlowRepositoryImpl repository = new CallFlowRepositoryImpl(new CallFlowDataSource());

        AccountPreferencesRepository accountPreferencesRepository = new AccountPreferencesRepository(
            new AccountPreferencesDataSourceRemoteImpl(),
            new AccountPreferencesDataSourceLocalImpl(),
            new UserDataSource()
        );
        return new CallHandlingManagerImpl(repository, accountPreferencesRepository);
    }

    /**
     * Account data reaches the manager through a repository wrapped around the API implementation,
     * so the manager never calls the API class directly.
     */
    protected AccountManager createAccountManager() {
        AccountAPIImpl accountAPI = new AccountAPIImpl();
        AccountRepository accountRepository = new AccountRepository(accountAPI);
        return new AccountManager(mContext, accountRepository);
    }

    /**
     * Static so it can be used without a factory instance; returns a new repository each call,
     * chosen by the KAZOO_USERS toggle at that moment.
     */
    public static ExtensionRepository getExtensionRepository() {
        if (Feature.KAZOO_USERS.isEnabled()) {
            return new ExtensionByUserRepositoryImpl();
        }
        return new ExtensionRepositoryImpl();
    }

    protected ConfigurationManager createConfigurationManager() {
        return new ConfigurationManager(mContext);
    }

    /**
     * The web API manager gets its own WebApiExecuter instance, separate from the one the login
     * path creates.
     */
    protected WebAPIManager createWebAPIManager() {
        WebApiExecuter webApiExecuter = new WebApiExecuter();
        return new WebAPIManager(mContext, webApiExecuter);
    }

    /**
     * Chooses the login repository by the LOGIN_BY_PHONE toggle, both variants sharing the
     * executer passed in; protected so subclasses can supply another repository.
     */
    protected LoginRepository createLoginRepository(WebApiExecuter webApiExecuter) {
        if (Feature.LOGIN_BY_PHONE.isEnabled()) {
            return new LoginByNumberRepository(webApiExecuter);
        }
        return new LoginByNameRepository(webApiExecuter);
    }

    /**
     * Builds the login repository and an IAM login repository, then returns the matching manager
     * type for the same toggle.
     */
    protected AbsLoginManager createLoginManager() {
        // A fresh WebApiExecuter is created here rather than reusing the web API manager's, so
        // login requests run through their own executer.
        LoginRepository loginRepository = createLoginRepository(new WebApiExecuter());
        IamLoginRepository iamLoginRepository = new IamLoginRepositoryFactory().create();

        // LOGIN_BY_PHONE is read here as well as inside createLoginRepository, pairing
        // LoginByNumberManager with the number-based repository and LoginByNameManager with the
        // name-based one.
        if (Feature.LOGIN_BY_PHONE.isEnabled()) {
            return new LoginByNumberManager(mContext, loginRepository, iamLoginRepository);
        } else {
            return new LoginByNameManager(mContext, loginRepository, iamLoginRepository);
        }
    }

    /**
     * The CDR repository comes from a factory created just for this call, so the choice of
     * repository stays inside CdrRepositoryFactory.
     */
    protected CallLogsManager createCallLogsManager() {
        return new CallLogsManager(mContext, (new CdrRepositoryFactory()).getRepository());
    }

    protected PreferencesManager createPreferenceManager() {
        return new PreferencesManager(mContext);
    }

    protected EncryptedPreferencesManager createEncryptedPreferencesManager() {
        return new EncryptedPreferencesManager(mContext);
    }

    protected ContactsManager createContactManager() {
        return new ContactsManager(mContext);
    }

    /**
     * Data source and change observer each get the Context; the manager is obtained through the
     * Kotlin companion's newInstance rather than a constructor.
     */
    private PersonalContactsManagerImpl createPersonalContactsManager() {
        PersonalContactDataSourceImpl dataSource = new PersonalContactDataSourceImpl(mContext);
        PersonalContactsRepository repository = new PersonalContactsRepository(dataSource);
        PersonalContactsChangeObserverImpl observer = new PersonalContactsChangeObserverImpl(mContext);
        return PersonalContactsManagerImpl.Companion.newInstance(repository, observer);
    }

    /**
     * Connectivity state flows from the Context-backed data source through the repository into the
     * manager.
     */
    private ConnectivityManagerImpl createConnectivityManager() {
        ConnectivityDataSourceImpl dataSource = new ConnectivityDataSourceImpl(mContext);
        ConnectivityRepository repository = new ConnectivityRepository(dataSource);
        return new ConnectivityManagerImpl(repository);
    }

    protected AccountPreferencesManager createAccountPreferencesManager() {
        return new AccountPreferencesManager(mContext);
    }

    protected AbsManager createCallManager() {
        return new CallManager(mContext);
    }

    /**
     * SharedLibraryLoader.load() is called on every build. Only the LOADED state yields the real
     * LoggerManager; any other state gets EmptyLoggerManager, which the return type requires to be
     * a LoggerManager subtype, so callers still receive a usable logger.
     */
    protected LoggerManager createLoggerManager() {
        return SharedLibraryLoader.load() == SharedLibraryLoader.State.LOADED ?
                new LoggerManager(mContext) : new EmptyLoggerManager(mContext);
    }

    protected EncryptionManager createKeyStoreManager() {
        return new EncryptionManager(mContext);
    }

    protected PushManager createPushNotificationsManager() {
        return new PushManager(mContext);
    }

    protected LocalizationManager createLocalizationManager() {
        return new LocalizationManager(mContext);
    }

    /**
     * The push token manager wraps a Context-backed implementation instead of taking the Context
     * itself.
     */
    protected PushTokenManager createPushTokenManager() {
        PushTokenImpl impl = new PushTokenImpl(mContext);
        return new PushTokenManager(impl);
    }

    protected AbsManager createUserNotificationsManager() {
        return new UserNotificationManager(mContext);
    }

    /**
     * The only manager here built with no Context or dependencies.
     */
    protected AppStateManager createAppStateManager() {
        return new AppStateManager();
    }

    /**
     * Extension, personal and shared favorites each get their own controller, repository and local
     * data source, so the three lists are stored independently and only meet inside
     * FavoritesManager.
     */
    private FavoritesManager createFavoritesManager() {
        ExtensionFavoritesController extensionFavoritesController = new ExtensionFavoritesController(
                new ExtensionFavoriteRepositoryImpl(new ExtensionFavoritesLocalDataSourceImpl()));
        PersonalFavoritesController personalFavoritesController = new PersonalFavoritesController(
                new PersonalFavoritesRepositoryImpl(new PersonalFavoritesLocalDataSourceImpl()));
        SharedFavoritesController sharedFavoritesController = new SharedFavoritesController(
                new SharedFavoriteRepositoryImpl(new SharedFavoritesLocalDataSourceImpl()));

        return new FavoritesManager(extensionFavoritesController, personalFavoritesController,
                sharedFavoritesController);
    }

    /**
     * The book contacts repository comes from a static factory, which decides its implementation
     * outside this class.
     */
    private SharedContactsManagerImpl createSharedContactsManager() {
        BookContactsRepository bookContactsRepository = BookContactsRepositoryFactory.create();
        return new SharedContactsManagerImpl(bookContactsRepository);
    }

    private GeneralContactsManager createGeneralContactsManager() {
        return new GeneralContactsManager();
    }

    /**
     * Block list data flows from a plain data source through the repository into the manager.
     */
    private BlockListManagerImpl createBlockListManager() {
        BlockListDataSource blockListDataSource = new BlockListDataSource();
        BlockListRepositoryImpl blockListRepository = new BlockListRepositoryImpl(blockListDataSource);
        return new BlockListManagerImpl(blockListRepository);
    }

    /**
     * The template repository is created by a fresh factory instance and passed straight to the
     * manager.
     */
    private IManager createMessagingTemplateManager() {
        return new MessagingTemplateManagerImpl(new MessagingTemplateRepositoryFactory().create());
    }

    /**
     * Call park follows the same data source, repository, manager layering, with a new chain built
     * on each call.
     */
    protected IManager createCallParkManager() {
        CallParkDataSource dataSource = new CallParkDataSource();
        CallParkDataRepositoryImpl repository = new CallParkDataRepositoryImpl(dataSource);
        return new CallParkManagerImpl(repository);
    }
}
