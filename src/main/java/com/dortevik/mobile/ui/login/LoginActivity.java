/*
 * Runs the sign-in screen. onCreate first checks that the shared native library loads, and if it
 * does not, shows only an emergency fragment. Otherwise it either routes the user at once or plays
 * a splash animation, and routing then waits for onSplashAnimationEnd. Routing goes through
 * routeUserBasedOnConditions and showInitialSettingsScreen to the login fragment, the legal terms,
 * onboarding or AppNavigator, while LoginViewModel holds the shared state. The activity observes
 * the view model's LiveData streams and turns login results, errors, help prompts, progress and
 * connected-device lists into dialogs and navigation. Main-thread event-bus handlers react to
 * account-ready and logout events.
 */
package com.dortevik.mobile.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dortevik.android.asl.appstate.featuretoggles.Feature;
import com.dortevik.android.asl.devices.models.DeviceDomainModel;
import com.dortevik.android.asl.events.AccountReadyEvent;
import com.dortevik.android.asl.events.LogoutEvent;
import com.dortevik.android.asl.events.WebRequestConnErrEvent;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager;
import com.dortevik.android.asl.managers.interfaces.ICallManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager;
import com.dortevik.android.asl.models.LoginResult;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.jcc.SharedLibraryLoader;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.mobile.R;
import com.dortevik.mobile.analytics.AnalyticsHelper;
import com.dortevik.mobile.notifications.NotificationsController;
import com.dortevik.mobile.ui.AppNavigator;
import com.dortevik.mobile.ui.BaseActivity;
import com.dortevik.mobile.ui.HelpActivity;
import com.dortevik.mobile.ui.KeyboardStateLayout;
import com.dortevik.mobile.ui.MaterialDialogFragment;
import com.dortevik.mobile.ui.TermsActivity;
import com.dortevik.mobile.ui.fragments.AbstractFragmentFactory;
import com.dortevik.mobile.ui.fragments.LoginFragmentFactory;
import com.dortevik.mobile.ui.login.animation.AnimationFactoryImpl;
import com.dortevik.mobile.ui.login.animation.SplashAnimation;
import com.dortevik.mobile.ui.login.animation.SplashAnimationListener;
import com.dortevik.mobile.ui.login.debug.CustomServersDialog;
import com.dortevik.mobile.ui.login.updatepassword.view.PasswordExplanationFragment;
import com.dortevik.mobile.ui.login.viewmodel.LoginViewModel;
import com.dortevik.mobile.utilities.CallHelper;
import com.dortevik.mobile.utilities.Constants;
import com.dortevik.mobile.utilities.ContextExtKt;
import com.dortevik.mobile.utilities.LocalizationUtils;
import com.dortevik.mobile.utilities.SystemUtils;
import com.dortevik.mobile.utilities.branch.BranchHelperListener;
import com.dortevik.mobile.utilities.branch.BranchIOHelper;
import com.dortevik.mobile.utilities.branch.BranchRefParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login host activity. It listens for keyboard changes to hide the logo and version, for splash
 * completion to start routing, for link parameters to stop the splash, and for custom server
 * selection from the debug dialog.
 */
public class LoginActivity extends BaseActivity implements KeyboardStateLayout.OnKeyboardStateListener,
        FragmentManager.OnBackStackChangedListener, SplashAnimationListener, BranchHelperListener, CustomServersDialog.Listener {
    /**
     * Sentinel meaning no string resource was chosen. In the login error handler it leaves the
     * title or message null, which suppresses the generic error dialog and its log entry.
     */
    private static final int INVALID_RES_ID = -1;
    /**
     * Extra intent action accepted by getDialNumberFromAction, compared case-insensitively
     * alongside the standard dial, call and view actions.
     */
    private static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";
    /**
     * Deep-link scheme. processDialAction offers to place a call only when the intent data uses
     * this scheme and the user is already logged in.
     */
    private static final String URL_SCHEME = "oomamobile";
    /**
     * Query parameter read from a deep-link URI to get the number to call.
     */
    private static final String PHONE_NUMBER = "phone_number";

    /**
     * Launch flag extra. When it is missing it counts as true, so a plain launch may play the
     * splash. Passing false routes the user straight away.
     */
    public static final String IS_LAUNCH = "is_launch";
    public static final String ACCOUNT_ID = "account_id";
    public static final String USER_ID = "user_id";

    //launch parameter
    public static final String LAUNCH_PARAMETER_DISPLAY_AUTO_LOGOUT_DIALOG = "is_auto_logout";

    public static final String PASSWORD_CHANGE_IS_UNAUTHORISED = "password_change_is_unauthorised";
    public static final String PASSWORD_CHANGE_UNAUTHORISED_RESULT = "password_change_unauthorised_result";

    /**
     * Request code for TermsActivity. onActivityResult only applies the terms handling to results
     * that carry this code.
     */
    public static final int TERMS_REQUEST_CODE = 10;
    private FragmentManager mFragmentManager;
    private BottomSheetDialog mLegalBottomSheetDialog;
    private TextView mLegalDialogTextView;
    private FrameLayout mProgressBar;
    /**
     * Null when no auto-logout dialog is tracked. The dismiss listener clears it only when the
     * dismissed dialog is this same instance, so a newer dialog is never cleared by an older one.
     */
    private MaterialDialogFragment mAutoLogoutDialog = null;
    protected LoginViewModel mLoginViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Just to ensure it will be null
        mSplashAnimation = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The view model is scoped to this activity through ViewModelProvider, so its state
        // outlives configuration changes while the activity is recreated.
        mLoginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // If the native library does not load, only the views are bound and the emergency fragment
        // replaces the login UI. The early return skips the fragment manager listener, the legal
        // dialog and the LiveData observers, so those fields stay null in this mode.
        if (!isSLLoadedSuccessfully()) {
            initViews();
            mBrandImage.setVisibility(View.GONE);
            mScrollView.setVisibility(View.GONE);
            mSignUpButton.setVisibility(View.GONE);
            showFragment(LoginFragmentFactory.EMERGENCY_TAG, R.id.login_root);
            return;
        }

        // Either a debug app build or a debug library build adds the debug frame. If both hold,
        // the same colours and margins are simply applied twice.
        boolean isDebugBuild = ((ILoggerManager) ServiceManager.getInstance().getManager("logger")).isDebugBuild();
        if (isDebugBuild) {
            addRedFrameToMainUIScreens();
        }
        ICallManager callManager = (ICallManager) ServiceManager.getInstance().getManager("call");
        if (callManager.isLibraryBuildDebug()) {
            addRedFrameToMainUIScreens();
        }
        initViews();
        showAppVersion();
        mFragmentManager = getSupportFragmentManager();
        mFragmentManager.addOnBackStackChangedListener(this);
        Intent intent = getIntent();
        // Reads and also consumes the auto-logout extra, so a later read of the same intent will
        // not show the dialog again.
        boolean shouldShowAutoLogoutDialog = showAutoLogoutDialog(intent);
        boolean isLaunch = intent.getBooleanExtra(IS_LAUNCH, true);
        // The user is routed at once after an auto-logout, on a non-launch start, or when the
        // splash can be skipped. Otherwise the splash plays and routing happens in
        // onSplashAnimationEnd.
        if (shouldShowAutoLogoutDialog || !isLaunch || canSkipSplash()) {
            routeUserBasedOnConditions(savedInstanceState);
            // Set only after routing, so keyboard changes during the splash leave the sign-up
            // button visibility alone.
            isAllowedToChangeSignUpButtonVisibility = true;
        } else {
            startAnimationIfNeeded();
        }
        initialiseLegalDialog();
        subscribeLoginListeners();
    }

    /**
     * Starts the splash. An AccountReadyEvent may already be posted as a sticky event, so it is
     * handled right away here, but only outside the first session, to stop the animation.
     */
    protected void startAnimationIfNeeded() {
        showAnimation();
        AccountReadyEvent event = ServiceManager.getInstance().getEventBus().getStickyEvent(AccountReadyEvent.class);
        if (event != null && isFullyInitialized()){
            onAccountReceived(event);
        }
    }

    /**
     * Builds the legal bottom sheet once. Accept opens TermsActivity for a result, and the close
     * image only dismisses the sheet.
     */
    private void initialiseLegalDialog() {
        mLegalBottomSheetDialog = new BottomSheetDialog(LoginActivity.this, R.style.BottomSheetTheme);
        mLegalBottomSheetDialog.setContentView(R.layout.bottom_sheet_login_legal);
        mLegalBottomSheetDialog.findViewById(R.id.legal_bottom_sheet_accept_button).setOnClickListener(view -> showInitialScreen());
        mLegalBottomSheetDialog.findViewById(R.id.legal_bottom_sheet_close_image_view).setOnClickListener(view -> dismissBottomSheetDialog());
        mLegalDialogTextView = mLegalBottomSheetDialog.findViewById(R.id.legal_text);
    }

    /**
     * Debug marker: the outer main_layout is coloured and login_root is painted white and inset by
     * the debug frame size on all four sides, so the outer colour shows as a border.
     */
    private void addRedFrameToMainUIScreens() {
        FrameLayout rootUIFrame = findViewById(R.id.main_layout);
        rootUIFrame.setBackgroundColor(getColor(R.color.surface_8));
        int padding = getResources().getDimensionPixelSize(R.dimen.debug_shared_lib_frame_size);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(padding, padding, padding, padding);
        KeyboardStateLayout loginLayout = findViewById(R.id.login_root);
        loginLayout.setBackgroundColor(getColor(R.color.white));
        loginLayout.setLayoutParams(lp);
    }

    @Override
    public void onSplashAnimationEnd() {
        // The animation can end after the activity is gone. A null bundle sends routing down the
        // fresh-start path that shows the initial fragment.
        if (!isDestroyed()){
            routeUserBasedOnConditions(null);
            isAllowedToChangeSignUpButtonVisibility = true;
        }
    }

    /**
     * Returns true whenever the extra was set, even when an existing visible dialog means no new
     * one is created. A new dialog is built only when none is tracked or the tracked one is
     * hidden. It first hides the matching notification and cannot be cancelled.
     */
    private boolean showAutoLogoutDialog(final Intent intent) {
        boolean isAutoLogoutVisible = intent.getBooleanExtra(LAUNCH_PARAMETER_DISPLAY_AUTO_LOGOUT_DIALOG, false);
        intent.removeExtra(LAUNCH_PARAMETER_DISPLAY_AUTO_LOGOUT_DIALOG);
        if (isAutoLogoutVisible) {
            if (mAutoLogoutDialog == null || mAutoLogoutDialog.isHidden()) {
                NotificationsController.hideAutoLogoutNotification(this);
                mAutoLogoutDialog = MaterialDialogFragment.createDialog(getString(R.string.ErrorTitle),
                        getString(R.string.PasswordChangedMessage), getString(R.string.Ok), null, null);
                mAutoLogoutDialog.setCancelable(false);
                mAutoLogoutDialog.setOnDismissListener(dlg -> {
                    if (dlg == mAutoLogoutDialog) {
                        mAutoLogoutDialog = null;
                    }
                });
                mAutoLogoutDialog.show(getSupportFragmentManager());
            }
        }
        return isAutoLogoutVisible;
    }

    /**
     * Treated as fully initialized once BranchIOHelper reports that this is no longer the first
     * session.
     */
    private boolean isFullyInitialized() {
        return !BranchIOHelper.isFirstSession();
    }

    @Override
    public boolean showDndEnabledHeader() {
        return false;
    }

    @Override
    public boolean isLoginScreen() {
        return true;
    }

    /**
     * The factory gets the logo view to animate and this activity as listener, which is how
     * onSplashAnimationEnd is reached.
     */
    private SplashAnimation createSplashAnimation() {
        return new AnimationFactoryImpl().create(this, mLogo, this);
    }

    /**
     * Stops the splash when the account is ready, but only outside the first session. During the
     * first session the splash is stopped from onBranchParamsReceived instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountReceived(@NonNull final AccountReadyEvent response) {
        if (isFullyInitialized()) {
            hideAnimation();
        }
    }

    protected ImageView mBrandImage;
    protected ScrollView mScrollView;
    protected TextView mSignUpButton;
    /**
     * Guards sign-up button changes made from keyboard events until routing has run.
     */
    protected boolean isAllowedToChangeSignUpButtonVisibility = false;

    private boolean shouldShowSignUpButton() {
        return mLoginViewModel.getSignUpEnabled();
    }

    /**
     * Used after recreation. "emptyTag" means no fragment had been shown, so the login fragment is
     * shown now. If the login fragment was current, the post-login routing is re-run. Any other
     * tag is left to the restored fragment manager.
     */
    private void restoreFragment() {
        showFragmentContainer();
        if ("emptyTag".equals(mCurrentFragmentTag)) {
            showFragment(LoginFragmentFactory.LOGIN_TAG);
        } else {
            if (LoginFragmentFactory.LOGIN_TAG.equals(mCurrentFragmentTag)) {
                showInitialSettingsScreen();
            }
        }
    }

    /**
     * Logs the splash screen view and records any dial action from the launch intent. It then
     * chooses a fresh start or a restore, and tells the view model whether this is a restore so
     * the progress state starts correctly.
     */
    void routeUserBasedOnConditions(final Bundle savedInstanceState) {
        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_SPLASH_ANIMATION);
        processDialAction(getIntent());
        if (savedInstanceState == null) {
            showFragmentContainer();
            showInitialFragment();
        } else {
            restoreFragment();
        }
        mLoginViewModel.initProgressState(savedInstanceState != null);
    }

    protected void hideAnimation() {
        if (mSplashAnimation != null) {
            mSplashAnimation.stopAnimation();
        }
    }

    protected KeyboardStateLayout mRootView;
    protected ImageView mLogo;
    protected TextView mVersion;
    protected SplashAnimation mSplashAnimation;

    /**
     * Acts only for an account that is active but not yet set up. Accepted terms lead to cellular
     * onboarding or to the next login screen, and unaccepted terms show the legal screen. Every
     * other account state leaves the user on the login fragment.
     */
    public void showInitialSettingsScreen() {
        if (mLoginViewModel.isActiveButNotSetup()) {
            if (mLoginViewModel.isTermsAccepted()) {
                if (mLoginViewModel.isNeedToGoToCellularScreen()) {
                    startOnboardingActivity();
                } else {
                    AppNavigator.INSTANCE.launchNextLoginScreen(this);
                }
            } else {
                showLegalScreen();
            }

        }
    }

    /**
     * Opens the terms screen for a result, which is handled under TERMS_REQUEST_CODE, and closes
     * the legal sheet that started it.
     */
    private void showInitialScreen() {
        Intent termsIntent = new Intent(this, TermsActivity.class);
        startActivityForResult(termsIntent, TERMS_REQUEST_CODE);
        dismissBottomSheetDialog();
    }

    private void startOnboardingActivity() {
        Intent intent = new Intent(this, OnboardingActivity.class);
        startActivity(intent);
        // Finishing removes the login screen, so back from onboarding does not return here.
        finish();
    }

    /**
     * The login fragment is always placed first. A logged-in user continues to the settings
     * routing. Otherwise the form, and the sign-up button when it is enabled, fade in with the
     * same loaded animation.
     */
    private void showInitialFragment() {
        showFragment(LoginFragmentFactory.LOGIN_TAG);
        if (mLoginViewModel.isLoggedIn()) {
            showInitialSettingsScreen();
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.login_fields_animation);
            mScrollView.startAnimation(anim);
            if (shouldShowSignUpButton()) {
                mSignUpButton.startAnimation(anim);
            }
        }
    }

    /**
     * The logo animation starts before the splash, and the splash is told whether it may be
     * skipped.
     */
    protected void showAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.logo_animation);
        mLogo.startAnimation(animation);
        mLogo.setVisibility(View.VISIBLE);
        if (mSplashAnimation != null) {
            mSplashAnimation.startAnimation(canSkipSplash());
        }
    }

    /**
     * Skipping needs both the view model's permission and a session that is not the first one.
     */
    protected boolean canSkipSplash() {
        return mLoginViewModel.canSkipSplash() && !BranchIOHelper.isFirstSession();
    }

    /**
     * A missing launch intent counts as a failed load. A NOT_LOADED result is retried once, and
     * any state other than LOADED after that means failure.
     */
    private boolean isSLLoadedSuccessfully() {
        Intent launchIntent = getIntent();
        if (launchIntent == null) {
            return false;
        }
        SharedLibraryLoader.State libState = SharedLibraryLoader.load();
        if (libState == SharedLibraryLoader.State.NOT_LOADED) {
            //try to load one more time
            libState = SharedLibraryLoader.load();
        }
        return libState == SharedLibraryLoader.State.LOADED;
    }

    /**
     * Binds the views and creates the splash. The sign-up tap first tries to hide the keyboard,
     * and the sign-up fragment opens only when hideKeyboard returns false. When sign-up is
     * disabled the button is hidden and gets no listener.
     */
    protected void initViews() {
        mRootView = findViewById(R.id.login_root);
        mRootView.setOnKeyboardStateListener(this);
        mLogo = findViewById(R.id.login_logo);
        mVersion = findViewById(R.id.login_version);
        mScrollView = findViewById(R.id.login_scroll_view);
        mBrandImage = findViewById(R.id.brand_image);
        mSignUpButton = findViewById(R.id.sign_up_text_view);
        mProgressBar = findViewById(R.id.progress_bar);

        // Created after the views are bound because the factory needs mLogo. onCreate nulls the
        // field first, so the emergency path also gets a fresh instance here.
        mSplashAnimation = createSplashAnimation();
        if (shouldShowSignUpButton()) {
            mSignUpButton.setOnClickListener(signUpButton -> {

                if (!SystemUtils.hideKeyboard(signUpButton.getWindowToken(), getApplicationContext())) {
                    showFragment(LoginFragmentFactory.SIGNUP_TAG);
                }
            });
        } else {
            mSignUpButton.setVisibility(View.GONE);
        }
    }

    /**
     * Wires every view-model stream to the UI and then sets up the debug menu. The streams are
     * observed with this activity as lifecycle owner.
     */
    private void subscribeLoginListeners() {
        // A false value is ignored. On success, a user with a calling mode already set goes to the
        // next screen, and anyone else goes through the setup routing.
        mLoginViewModel.getLoginSucceeded().observe(this, isLoginSucceed -> {
            if (isLoginSucceed) {
                if (mLoginViewModel.isCallingModeSet()) {
                    AppNavigator.INSTANCE.launchNextLoginScreen(this);
                } else {
                    showInitialSettingsScreen();
                }
            }
        });
        // Maps the auth code to a title and message. The title defaults to LoginFailed and the
        // message starts unset. Cases that show their own UI set the title invalid so the generic
        // dialog and log skip them. For example, AUTH_CODE_NOT_PRIMARY keeps the LoginFailed
        // title, gets the not-primary message, and is both shown and logged.
        mLoginViewModel.getLoginError().observe(this, loginResult -> {
            String title = null;
            String message = null;
            int titleResId = R.string.LoginFailed;
            int msgResId = INVALID_RES_ID;
            final int authCode = loginResult.getWebAuthCode();
            switch (authCode) {
                case LoginResult.DEVICE_NOT_ADDED:
                    msgResId = R.string.LoginDlgDeviceNotAdded;
                    break;
                case LoginResult.DEVICE_NOT_CREATED:
                    // Without "validation" in the server message, the app-disabled text is used
                    // with the app name filled in and its own title. With it, a generic error
                    // string becomes the message under the LoginFailed title.
                    if (!loginResult.getWebAuthMessage().contains("validation")) {
                        message = ContextExtKt.getStringWithAppName(this,
                                R.string.OomaOfficeMobileIsDisabledAndroid);
                        titleResId = R.string.AppDisabled;
                    } else {
                        msgResId = R.string.ErrorTitle;
                    }
                    break;
                case LoginResult.AUTH_CODE_UNAUTHORIZED:
                    msgResId = R.string.Unathorized;
                    break;
                case LoginResult.AUTH_CODE_FORBIDDEN:
                    // Forbidden responses are told apart by substrings of the raw message: device
                    // limit first, then account or user SSO, and otherwise the generic other-error
                    // dialog.
                    String rawMessage = loginResult.getWebAuthMessage();
                    if (rawMessage != null && rawMessage.contains(LoginResult.SERVER_ERROR_MAXIMUM_DEVICES_REACHED)) {
                        onConnectedDevicesLimitReached(loginResult);
                    } else if (rawMessage != null && (rawMessage.contains(LoginResult.SERVER_ERROR_SSO_ENABLED_FOR_ACCOUNT)
                            || rawMessage.contains(LoginResult.SERVER_ERROR_SSO_ENABLED_FOR_USER))) {
                        onSsoEnabled(loginResult);
                    } else {
                        onLoginOtherError(loginResult);
                    }
                    titleResId = INVALID_RES_ID;
                    break;
                case LoginResult.AUTH_CODE_MAINTENANCE:
                    onLoginMaintenance(loginResult);
                    titleResId = INVALID_RES_ID;
                    break;
                case LoginResult.AUTH_CODE_NOT_PRIMARY:
                    msgResId = R.string.LoginDlgNotPrimaryNumber;
                    break;
                case LoginResult.AUTH_CODE_OTHER_ERROR:
                    onLoginOtherError(loginResult);
                    titleResId = INVALID_RES_ID;
                    break;
                case LoginResult.AUTH_CODE_INTERNAL_ERROR:
                    msgResId = R.string.LookLikeYourAccountCredentialsWereCorrupted;
                    break;
                case LoginResult.AUTH_PASSWORD_INSECURE:
                    showUpdatePasswordScreen(loginResult.getAccountId(), loginResult.getUserId());
                    titleResId = INVALID_RES_ID;
                    break;
                // Unknown codes get no title, so nothing is shown or logged.
                default:
                    titleResId = INVALID_RES_ID;
                    break;
            }

            if (titleResId != INVALID_RES_ID) {
                title = getString(titleResId);
            }

            if (msgResId != INVALID_RES_ID) {
                message = getString(msgResId);
            }

            // The dialog needs both strings non-empty, while the log below needs them only
            // non-null, so an empty string would be logged without a dialog.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                showDialog(title, message, loginResult.getWebErrorCause());
            }

            if (!(title == null || message == null)) {
                ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                loggerManager.logCSLEventUIAlert(title, message);
            }
        });
        mLoginViewModel.getShowHelpDialog().observe(this, shouldShowHelpDialog -> {
            if (shouldShowHelpDialog) {
                showHelpDialog();
            }
        });
        // Mirrors navigation progress onto the full-screen progress overlay.
        mLoginViewModel.getNavigationIsInProgress().observe(this, navigationInProgress -> {
            if (navigationInProgress) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // Any value that is emitted triggers navigation with the true flag, and the emitted value
        // itself is not read.
        mLoginViewModel.getReadyToProceedToNextScreen().observe(this, done -> AppNavigator.INSTANCE.launchNextLoginScreen(this, true));
        initializeDebugMenu();
    }

    /**
     * Shows the insecure-password explanation as a dialog fragment under a fixed tag.
     */
    private void showUpdatePasswordScreen(String accountId, String userId) {
        PasswordExplanationFragment.newInstance(accountId, userId)
                .show(getSupportFragmentManager(), "update_password_explanation_fragment_tag");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents that arrive while finishing are only logged, so no dialogs or fragments start on
        // a closing screen.
        if (isFinishing()) {
            ASLog.w("onNewIntent is called when activity is finishing");
            return;
        }
        super.onNewIntent(intent);
        final Intent currentIntent = getIntent();
        processDialAction(currentIntent);
        showAutoLogoutDialog(currentIntent);
        // An existing login fragment is told that new link data arrived. Otherwise the login
        // fragment is shown.
        Fragment loginFragment = getSupportFragmentManager().findFragmentByTag(LoginFragmentFactory.LOGIN_TAG);
        if (loginFragment != null) {
            ((LoginFragment) loginFragment).onBranchIODataRecieved();
        } else {
            showFragment(LoginFragmentFactory.LOGIN_TAG);
        }
    }

    /**
     * A launch from history clears the stored dial action so an old number is not replayed.
     * Otherwise a found number is stored, and an empty result leaves the stored value alone. A
     * deep link then asks for call confirmation only when the user is logged in and outbound
     * calling mode is on.
     */
    private void processDialAction(final Intent currentIntent) {
        boolean isLaunchedFromHistory = (currentIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        ServiceManager serviceManager = ServiceManager.getInstance();
        IPreferenceManager preferenceManager = (IPreferenceManager) serviceManager.getManager("preference");
        if (isLaunchedFromHistory) {
            preferenceManager.putString("dial_action", "");
        } else {
            final String phoneNumber = getDialNumberFromAction(currentIntent);
            if (!TextUtils.isEmpty(phoneNumber)) {
                preferenceManager.putString("dial_action", phoneNumber);
            }
        }

        Uri data = currentIntent.getData();
        if (data != null) {
            String scheme = data.getScheme();
            if (URL_SCHEME.equals(scheme) && mLoginViewModel.isLoggedIn()) {
                ICallManager callManager = (ICallManager) serviceManager.getManager("call");
                if (callManager.isOutboundCallingMode()) {
                    String phone = getNumberFromUri(data);
                    if (!TextUtils.isEmpty(phone)) {
                        showCallConfirmationDialog(phone);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the parameter is absent, and the caller checks for that with
     * TextUtils.isEmpty.
     */
    private String getNumberFromUri(Uri data) {
        return data.getQueryParameter(PHONE_NUMBER);
    }

    /**
     * The confirmation dialog uses the number as both title and message. Positive places the call
     * through CallHelper and dismisses with state loss allowed. Negative does nothing here.
     */
    private void showCallConfirmationDialog(final String phone) {
        MaterialDialogFragment.OnClickDialogListener listener =
                new MaterialDialogFragment.OnClickDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        CallHelper.getInstance().makeCall(LoginActivity.this, phone);
                        dialog.dismissAllowingStateLoss();
                    }
                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                    }
                };
        MaterialDialogFragment dialog = MaterialDialogFragment.createDialog(phone, phone,
                getString(R.string.Ok), getString(R.string.Cancel), listener);
        dialog.show(getSupportFragmentManager());
    }

    /**
     * Returns "" for a null intent, an unmatched action or missing data. A match defers to
     * PhoneNumberUtils, whose result may be null, and callers handle both cases with isEmpty.
     */
    private String getDialNumberFromAction(@Nullable final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) &&
                    (action.equalsIgnoreCase(Intent.ACTION_DIAL) || action.equalsIgnoreCase(Intent.ACTION_CALL)
                            || action.equalsIgnoreCase(Intent.ACTION_VIEW) || action.equalsIgnoreCase(ACTION_CALL_PRIVILEGED))
                    && (intent.getData() != null)) {
                return PhoneNumberUtils.getNumberFromIntent(intent, this);
            }
        }
        return "";
    }

    /**
     * Supplies the login fragment factory for the tag-based showFragment calls inherited from
     * BaseActivity.
     */
    @Override
    protected AbstractFragmentFactory getFragmentFactory() {
        return new LoginFragmentFactory();
    }

    private void showAppVersion() {
        mVersion.setText(com.dortevik.android.asl.utils.SystemUtils.getVersion(this));
    }

    /**
     * Only the login screen or the empty state reacts. A visible keyboard hides the logo, version
     * and sign-up button, and a hidden one shows them again.
     */
    @Override
    public void onKeyboardStateChanged(boolean visible) {
        if (LoginFragmentFactory.LOGIN_TAG.equals(mCurrentFragmentTag) || "emptyTag".equals(mCurrentFragmentTag)) {
            changeViewsVisibility(!visible);
        }
    }

    /**
     * The long press is consumed by returning true.
     */
    private void addListenerOnOomaLogo() {
        mLogo.setOnLongClickListener(v -> {
            showChooseNodeDebugDialog();
            return true;
        });
    }

    /**
     * Debug or alpha builds append a "Custom" entry to a copy of the node list. The preselected
     * index stays 0 when the current node name is not found, and the last match wins if a name
     * repeats.
     */
    private void showChooseNodeDebugDialog() {
        String currentNodeName = mLoginViewModel.getCurrentNodeName();
        String[] nodes;
        if (com.dortevik.android.asl.utils.SystemUtils.isDebugOrAlpha()) {
            nodes = Arrays.copyOf(Constants.LoginDebug.NODES_ENTRIES, Constants.LoginDebug.NODES_ENTRIES.length + 1);
            nodes[nodes.length - 1] = "Custom";
        } else {
            nodes = Constants.LoginDebug.NODES_ENTRIES;
        }
        int index = 0;
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i].equals(currentNodeName)) {
                index = i;
            }
        }
        MaterialDialogFragment dialog = MaterialDialogFragment.createSingleChoiceDialog(getString(R.string.DebugDialogChooseNodeTitle),
                nodes, index, getString(R.string.Cancel),
                value -> {
                    // Named nodes go to setNode, and "Custom" opens the server dialog. Two entries
                    // set fixed endpoints with an empty node list, and any other value is ignored.
                    switch (value) {
                        case "Sandbox":
                        case "Production":
                        case "Cert":
                        case "Loki":
                        case "Mera":
                        case "Frame":
                        case "Maple":
                        case "Briggs":
                            mLoginViewModel.setNode(value);
                            break;
                        case "Custom":
                            showCustomNodeDialog();
                            break;
                        case "DA3":
                            mLoginViewModel.setCustomNode("https://mobile-office.example/v2/",
                                    "https://api.example/v1/", "203.0.113.35", new ArrayList<>());
                            break;
                        case "DC3":
                            mLoginViewModel.setCustomNode("https://mobile-office.example/v2/",
                                    "https://api.example/v1/", "smbtest.example", new ArrayList<>());
                            break;
                        default:
                            break;
                    }
                }
        );
        dialog.show(getSupportFragmentManager());
    }

    /**
     * Callback from CustomServersDialog that passes the chosen endpoints straight to the view
     * model.
     */
    @Override
    public void onCustomServerSelected(String officeUrl, String apiUrl,
                                       String serverIP, ArrayList<String> nodesNameList) {
        mLoginViewModel.setCustomNode(officeUrl, apiUrl, serverIP, nodesNameList);
    }

    private void showCustomNodeDialog() {
        // Checked again here, so reaching this from a non-debug build only logs a warning.
        if (!com.dortevik.android.asl.utils.SystemUtils.isDebugOrAlpha()) {
            ASLog.w("LoginActivity: custom node is disabled for non-debug builds, ignoring");
        } else {
            new CustomServersDialog(this, getSupportFragmentManager())
                    .show();
        }
    }

    private void removeListenerOnOomaLogo() {
        mLogo.setOnLongClickListener(null);
    }

    /**
     * Entry point for the login fragment. The outcome comes back through the login success and
     * error LiveData observers.
     */
    public final void onLoginButtonClicked(@NonNull String email, @NonNull String password,
                                           @Nullable String phone) {
        mLoginViewModel.login(email, password, phone);
    }

    /**
     * Connection errors reach the base handling only while the view model allows help requests.
     */
    @Override
    public void onWebRequestConnErrEvent(final WebRequestConnErrEvent event) {
        boolean connectionAllowed = mLoginViewModel.mayRequestHelp();
        if (connectionAllowed) {
            super.onWebRequestConnErrEvent(event);
        }
    }

    /**
     * Stops the splash once link parameters arrive if an account-ready sticky event exists,
     * without the first-session check used in onAccountReceived.
     */
    @Override
    public void onBranchParamsReceived(final BranchRefParams BranchRefParams) {
        AccountReadyEvent event = ServiceManager.getInstance().getEventBus().getStickyEvent(AccountReadyEvent.class);
        if (event != null) {
            hideAnimation();
        }
    }

    /**
     * Error dialog with an OK button. The request id from the failed web call is passed along with
     * the text.
     */
    protected void showDialog(String title, String message, String requestId) {
        MaterialDialogFragment.createErrorDialog(this, title, message,
                requestId, getString(R.string.Ok)).show(getSupportFragmentManager());
    }

    /**
     * Swaps the brand image for the login form and shows the sign-up button only when sign-up is
     * enabled.
     */
    protected void showFragmentContainer() {
        mBrandImage.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        mSignUpButton.setVisibility(shouldShowSignUpButton() ? View.VISIBLE : View.GONE);
    }

    /**
     * The help prompt cannot be cancelled. Help opens HelpActivity, and both buttons record the
     * choice through AnalyticsHelper. The screen view, alert, failed-attempts event and login
     * result are then logged.
     */
    void showHelpDialog() {
        MaterialDialogFragment.OnClickDialogListener listener =
                new MaterialDialogFragment.OnClickDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        Intent intent = new Intent(LoginActivity.this, HelpActivity.class);
                        startActivity(intent);
                        dialog.dismissAllowingStateLoss();
                        AnalyticsHelper.trackMultipleLoginFailure(true);
                    }
                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                        AnalyticsHelper.trackMultipleLoginFailure(false);
                    }
                };

        MaterialDialogFragment dialog = MaterialDialogFragment.createDialog(getString(R.string.LoginFailed),
                getString(R.string.HelpAlertMessage), getString(R.string.Help),
                getString(R.string.Close), listener);

        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager());

        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_LOGIN_ERROR);
        loggerManager.logCSLEventUIAlert(R.string.LoginFailed, R.string.HelpAlertMessage);
        loggerManager.logCSLEventRuntimeFiveUnsuccessfulLoginAttempts();
        loggerManager.logCSLEventRuntimeLoginResult("Need help");
    }

    /**
     * The observer is registered before the request is made. It ignores null, removes itself on
     * the first non-null list, and shows either the device sheet or, for an empty list, the
     * login-failed dialog. Without both ids no request is made and the dialog shows at once. The
     * alert is logged in every case.
     */
    private void onConnectedDevicesLimitReached(@NonNull final LoginResult loginResult) {
        String message = ContextExtKt.getStringWithAppName(this, R.string.OomaOfficeMobileNotAddedAndroid);
        String accountId = loginResult.getAccountId();
        String userId = loginResult.getUserId();
        mLoginViewModel.getConnectedDevices().observe(this, devices -> {
            if (devices == null) {
                return;
            }
            mLoginViewModel.getConnectedDevices().removeObservers(this);
            if (!devices.isEmpty()) {
                createAndShowConnectedDevicesDialog(accountId, devices);
            } else {
                showDialog(getString(R.string.LoginFailed),
                        message, loginResult.getWebErrorCause());
            } }
        );
        if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(userId)) {
            mLoginViewModel.onConnectedDevicesLimitReached(accountId, userId);
        } else {
            showDialog(getString(R.string.LoginFailed),
                    message, loginResult.getWebErrorCause());
        }
        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logCSLEventUIAlert(getString(R.string.LoginFailed), message);
    }

    private void onSsoEnabled(@NonNull final LoginResult loginResult) {
        String message = getString(R.string.ItIsSSOUser);
        showDialog(getString(R.string.LoginFailed),
                message, loginResult.getWebErrorCause());
    }

    /**
     * Lists the connected devices in an expanded sheet, and tapping one asks the view model to
     * unlink it. The callback returns null to satisfy its return type. A later observer refreshes
     * the list and dismisses the sheet once it is empty, and unlink failures show a short toast.
     */
    private void createAndShowConnectedDevicesDialog(final String accountId, final List<DeviceDomainModel> deviceList) {
        BottomSheetDialog devicesListDialog = new BottomSheetDialog(LoginActivity.this, R.style.BottomSheetTheme);
        devicesListDialog.setContentView(R.layout.bottom_sheet_login_connected_devices);
        devicesListDialog.findViewById(R.id.bottom_sheet_devices_close).setOnClickListener(view ->
                devicesListDialog.dismiss());

        RecyclerView list = devicesListDialog.findViewById(R.id.bottom_sheet_devices_list);
        list.setLayoutManager(new LinearLayoutManager(LoginActivity.this));
        list.setHasFixedSize(true);

        ConnectedDevicesAdapter adapter = new ConnectedDevicesAdapter(device -> {
            mLoginViewModel.unlinkDevice(accountId, device);
            return null;
        });
        list.setAdapter(adapter);
        adapter.setDevices(deviceList);
        devicesListDialog.show();
        devicesListDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        mLoginViewModel.getConnectedDevices().observe(this, devices -> {
            if (devices.isEmpty()) {
                devicesListDialog.dismiss();
            } else {
                adapter.setDevices(devices);
            }
        });
        mLoginViewModel.getDeviceUnlinkFailedEvent().observe(this, event -> {
            Toast.makeText(LoginActivity.this, R.string.CommonServerError, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * The maintenance dialog shows the localized error. The log uses the US-locale title and the
     * raw server message, and an analytics login-failure event marks it as maintenance.
     */
    private void onLoginMaintenance(@NonNull final LoginResult loginResult) {
        final String tittle = getString(R.string.LoginFailed);
        final String message = LocalizationUtils.getLocalizedError(this, loginResult);
        showDialog(tittle, message, loginResult.getWebErrorCause());
        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logCSLEventUIAlert(com.dortevik.android.asl.utils.SystemUtils.getStringUsLocale(this, R.string.LoginFailed),
                loginResult.getWebAuthMessage());
        loggerManager.logCSLEventRuntimeLoginResult("AUTH_CODE_MAINTENANCE");
        loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_USER_LOGIN, CLTypes.GaAction.GA_USER_LOGIN_LOGIN_FAILURE,
                CLTypes.GaLabel.EVENT_USER_LOGIN_FAILED_MAINTENANCE);
    }

    /**
     * Same dialog as other errors but with no negative button or listener. The log records the
     * US-locale title and the raw server message.
     */
    private void onLoginOtherError(@NonNull final LoginResult loginResult) {
        final String tittle = getString(R.string.LoginFailed);
        final String message = LocalizationUtils.getLocalizedError(this, loginResult);
        showOtherErrorDialog(tittle, message, loginResult.getWebErrorCause(), null, null);
        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logCSLEventUIAlert(com.dortevik.android.asl.utils.SystemUtils.getStringUsLocale(this, R.string.LoginFailed),
                loginResult.getWebAuthMessage());
        loggerManager.logCSLEventRuntimeLoginResult("AUTH_CODE_OTHER_ERROR");
    }

    private void showOtherErrorDialog(String title, String message, String reqId, String negativeButton,
                                      MaterialDialogFragment.OnClickDialogListener listener){
        MaterialDialogFragment dialog = MaterialDialogFragment.createErrorDialog(this, title, message,
                reqId, getString(R.string.Ok), negativeButton, listener);
        dialog.show(getSupportFragmentManager());
    }

    /**
     * Version and logo follow the flag directly. The sign-up button changes only after routing has
     * set the guard flag, and stays hidden when sign-up is disabled.
     */
    private void changeViewsVisibility(boolean shouldShow) {
        mVersion.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        mLogo.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        if (isAllowedToChangeSignUpButtonVisibility) {
            mSignUpButton.setVisibility(shouldShowSignUpButton() && shouldShow ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Non-release builds always enable the logo long press. Release builds enable it only while
     * the form state reports the debug combo as entered, and remove it otherwise.
     */
    private void initializeDebugMenu() {
        if (!com.dortevik.android.asl.utils.SystemUtils.isRelease()) {
            addListenerOnOomaLogo();
        } else {
            mLoginViewModel.getLoginFormState().observe(this, (state) -> {
                if (state.isDebugMenuComboEntered()) {
                    addListenerOnOomaLogo();
                } else {
                    removeListenerOnOomaLogo();
                }
            });
        }
    }
    /**
     * For the terms result, OK either starts cellular onboarding, or marks onboarding as passed
     * asynchronously and moves to the next screen. Cancel logs the user out, and other result
     * codes are ignored. Only non-terms results and the OK-without-onboarding path reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TERMS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                IAccountPreferencesManager accountPreferencesManager =
                        (IAccountPreferencesManager) ServiceManager.getInstance().getManager("account_prefs");
                if (mLoginViewModel.isNeedToGoToCellularScreen()){
                    startOnboardingActivity();
                } else {
                    accountPreferencesManager.setCurrentAccountOnboardingPassedAsync();
                    super.onActivityResult(requestCode, resultCode, data);
                    AppNavigator.INSTANCE.launchNextLoginScreen(this);
                }
            } else if (resultCode == RESULT_CANCELED) {
                mLoginViewModel.logout();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Runs on the main thread and lets the view model finish its logout handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutCompletedEvent(final LogoutEvent event) {
        mLoginViewModel.onLogoutResult();
    }

    /**
     * With login by phone enabled, the legal text shows in the bottom sheet. Otherwise
     * LoginLegalActivity is started without waiting for a result.
     */
    private void showLegalScreen() {
        if (Feature.LOGIN_BY_PHONE.isEnabled()) {
            showBottomSheetDialog();
        } else {
            Intent intent = new Intent(this, LoginLegalActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Shows the sheet only when it has been built and is not already open. It then expands it
     * fully and applies the legal links to its text, using the isRegus flag.
     */
    private void showBottomSheetDialog() {
        if (mLegalBottomSheetDialog != null && !mLegalBottomSheetDialog.isShowing()) {
            mLegalBottomSheetDialog.show();
            mLegalBottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            LegalLinkHelper.Companion.applyLegalLinkFor(mLegalDialogTextView,
                    mLoginViewModel.isRegus(), this);
        }
    }

    /**
     * Logging is stopped on every back press. From sign-up, back returns to the login fragment
     * instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        ((ILoggerManager) ServiceManager.getInstance().getManager("logger")).stopGALogging();
        if (LoginFragmentFactory.SIGNUP_TAG.equals(mCurrentFragmentTag)) {
            navigateToLoginScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Null-checked because the legal sheet is never built on the emergency path.
     */
    private void dismissBottomSheetDialog() {
        if (mLegalBottomSheetDialog != null && mLegalBottomSheetDialog.isShowing()) {
            mLegalBottomSheetDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps the sheet's window from staying attached to an activity that is
        // being destroyed.
        dismissBottomSheetDialog();
        super.onDestroy();
    }

    public void navigateToLoginScreen() {
        showFragment(LoginFragmentFactory.LOGIN_TAG);
    }

    /**
     * Sign-up gets its own container, with the login root and sign-up button hidden. Every other
     * fragment goes into the main container with the login root visible and the sign-up button set
     * from the enabled flag.
     */
    private void showFragment(String fragmentKey) {
        KeyboardStateLayout rootLayout = findViewById(R.id.login_root);
        FrameLayout signUp = findViewById(R.id.signup_container);
        if (LoginFragmentFactory.SIGNUP_TAG.equals(fragmentKey)) {
            signUp.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.GONE);
            mSignUpButton.setVisibility(View.GONE);
            showFragment(fragmentKey, R.id.signup_container);
        } else {
            signUp.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
            mSignUpButton.setVisibility(shouldShowSignUpButton() ? View.VISIBLE : View.GONE);
            showFragment(fragmentKey, R.id.container);
        }
    }

}
