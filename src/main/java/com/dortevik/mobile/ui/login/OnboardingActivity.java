/*
 * Collects and checks the user's cellular number during login and saves it as the calling
 * preference. onCreate loads the local CellularConfig and calls showNextScreen(NONE): an account
 * that has finished onboarding goes straight to the next login screen; otherwise the number form
 * is shown and, if the feature is on, the account's direct numbers are fetched. Continue opens
 * VerificationCodeActivity for a result, and confirming or skipping there saves the config with
 * CELLULAR or VOIP preference. A successful CellularConfigUpdatedEvent then moves on to the next
 * login screen. Two EventBus subscribers, registered in onCreate and removed in onDestroy, receive
 * the async replies.
 */
package com.dortevik.mobile.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.appstate.featuretoggles.Feature;
import com.dortevik.android.asl.events.CellularConfigUpdatedEvent;
import com.dortevik.android.asl.events.GetDirectNumbersEvent;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.CellularConfig;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.ContactUtils;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.AppNavigator;
import com.dortevik.mobile.ui.BaseActivity;
import com.dortevik.mobile.ui.KeyboardStateLayout;
import com.dortevik.mobile.ui.MaterialDialogFragment;
import com.dortevik.mobile.ui.ProgressMaterialButton;
import com.dortevik.mobile.ui.extensions.TextInputLayoutExtKt;
import com.dortevik.mobile.ui.settings.VerificationCodeActivity;
import com.dortevik.mobile.utilities.ContextExtKt;
import com.dortevik.mobile.utilities.PhoneNumberFormattingTextWatcher;
import com.dortevik.mobile.utilities.SystemUtils;
import com.dortevik.mobile.utilities.branch.BranchIOHelper;
import com.dortevik.mobile.utilities.branch.BranchRefParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnboardingActivity extends BaseActivity implements View.OnClickListener, KeyboardStateLayout.OnKeyboardStateListener {
    /**
     * Request code for VerificationCodeActivity; onActivityResult only handles results carrying
     * this code.
     */
    public static final int VERIFICATION_REQUEST_CODE = 125;
    // Fields
    private ScrollView mCellContainer;
    private ViewGroup mCellularNumberArea;
    private TextInputLayout mCellularNumberInput;
    private EditText mNumberEditText;
    private View mWhyVerifyPhoneNumber;
    private BottomSheetDialog mBottomSheetDialog;
    private ProgressMaterialButton mContinueBtn;
    /**
     * Stays null until changeViewsState first runs, and changeViewsState is only reached from
     * showNextScreen(NONE) when onboarding is not yet passed.
     */
    private ScreenState mScreenState;
    /**
     * Read from local preferences in onCreate; confirm and skip change this same object and send
     * it back through updateCellularConfigAsync.
     */
    private CellularConfig mCellularConfig;
    /**
     * Starts empty, so own-number checks find no match until onGetDirectNumbersEvent replaces the
     * list.
     */
    private List<String> mDirectNumbers = new ArrayList<>();
    private MaterialDialogFragment mProgressDialog;
    /**
     * Only NUMBER_INPUT and INPUT_ACTIVE show the form and make Continue react; the two differ
     * only in where the scroll view is scrolled.
     */
    private enum ScreenState {
        NONE, NUMBER_INPUT, INPUT_ACTIVE, VERIFICATION
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cellular_phone);

        mBottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetTheme);
        mBottomSheetDialog.setContentView(R.layout.bottom_sheet_input_why_give_cellular_phone_number);
        mBottomSheetDialog.findViewById(R.id.ok_buton).setOnClickListener(this);

        TextView textView = (TextView) mBottomSheetDialog.findViewById(R.id.cellular_bottomsheet_text);
        textView.setText(ContextExtKt.getStringWithAppName(this,R.string.PhoneVerificationPopupInfoAndroid));

        KeyboardStateLayout layout = (KeyboardStateLayout) findViewById(R.id.cellular_phone_layout);
        layout.setOnKeyboardStateListener(this);
        // The touch is consumed, so a tap anywhere on the root layout only hides the keyboard.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                hideKeyboard();
                return true;
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.BetterCallQuality);
        }

        mCellContainer = (ScrollView) findViewById(R.id.cell_container);

        mWhyVerifyPhoneNumber = findViewById(R.id.why_verify_phone_number);
        mWhyVerifyPhoneNumber.setOnClickListener(this);

        mCellularNumberArea = (ViewGroup) findViewById(R.id.cellular_number_area);
        mContinueBtn = (ProgressMaterialButton) findViewById(R.id.continue_button);
        mContinueBtn.setOnClickListener(v -> onContinueClicked());
        mContinueBtn.setEnabled(false);

        mCellularNumberInput = (TextInputLayout) findViewById(R.id.cellular_number_setting);
        mCellularNumberInput.setErrorEnabled(true);

        mNumberEditText = (EditText) mCellularNumberInput.findViewById(R.id.cellular_number_setting_edit_text);

        ServiceManager serviceManager = ServiceManager.getInstance();
        IConfigurationManager configurationManager = (IConfigurationManager) serviceManager.getManager("configuration");
        ConfigurationModel config = configurationManager.getConfiguration();

        // Validates on each edit after the base watcher applies dial-plan formatting, and enables
        // Continue only for an accepted number.
        mNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher(config.getDialplan()) {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                super.afterTextChanged(editable);
                // Keeps digits, '#' and '*' only, so "(555) 123-4567" becomes "5551234567", ten
                // characters, which passes the length test.
                final String s = editable.toString().replaceAll("[^#*0-9]", "");
                final int length = s.length();
                // Rejected when over 11 characters, when ContactUtils says the number is invalid,
                // or when it has '*'; for example "*675551234" is rejected for its star.
                if (length > 11 || !ContactUtils.isValidNumber(s) || s.contains("*")) {
                    CharSequence error = mCellularNumberInput.getError();
                    // An empty field shows no error, but the setEnabled(false) after this branch
                    // still leaves Continue disabled.
                    if (length == 0) {
                        mCellularNumberInput.setError(null);
                        mContinueBtn.setEnabled(true);
                    } else {
                        String errorMessage = getString(R.string.CheckThatYourPhoneNumberIsValid);
                        // The message is set only when it differs from the one already shown, so
                        // each keystroke does not set the same error again.
                        if (error == null || !error.toString().equals(errorMessage)) {
                            mCellularNumberInput.setError(errorMessage);
                        }
                    }
                    mContinueBtn.setEnabled(false);
                } else if (SystemUtils.isOwnNumber(s, mDirectNumbers)) {
                    mCellularNumberInput.setError(ContextExtKt.getStringWithAppName(getBaseContext(), R.string.PhoneNumberOwnNumber));
                    mContinueBtn.setEnabled(false);
                } else {
                    mCellularNumberInput.setError(null);
                    mContinueBtn.setEnabled(true);
                }
                mCellularNumberInput.invalidate();
            }
        });

        // Prefilling calls the text watcher, so a number from the Branch referral is validated at
        // once.
        BranchRefParams branchParams = BranchIOHelper.getLatestBranchParams();
        if (branchParams != null) {
            mNumberEditText.setText(branchParams.getCellularNumber());
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mNumberEditText, InputMethodManager.SHOW_IMPLICIT);

        // The registration check keeps a second register call from being made for this instance.
        EventBus bus = serviceManager.getEventBus();
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }

        IAccountPreferencesManager prefsManager =
                (IAccountPreferencesManager) serviceManager.getManager("account_prefs");
        mCellularConfig = prefsManager.getCellularConfigLocal();
        showNextScreen(ScreenState.NONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ILoggerManager logger = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        logger.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_CELLPHONE_NUMBER);
        TextInputLayoutExtKt.dropFocus(mCellularNumberInput);
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the sheet's window does not stay attached to a
        // destroyed activity.
        dismissBottomSheetDialog();
        super.onDestroy();
        EventBus bus = ServiceManager.getInstance().getEventBus();
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == VERIFICATION_REQUEST_CODE) {
            switch (resultCode) {
                case android.app.Activity.RESULT_OK:
                    // A RESULT_OK result with no intent or an empty "extra_cell_number" is ignored
                    // by onCellularNumberConfirmed.
                    onCellularNumberConfirmed(data);
                    break;
                case 2:
                    // verification screen asked to skip
                    onSkipClicked();
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cellular_phone_input, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_skip) {
            onSkipClicked();
        }
        return true;
    }

    /**
     * Checks isShowing first so a second tap does not call show again, and opens the sheet fully
     * expanded instead of peeking.
     */
    public void showBottomSheetDialog() {
        if (!mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.show();
            BottomSheetBehavior<FrameLayout> behavior = mBottomSheetDialog.getBehavior();
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void dismissBottomSheetDialog() {
        if (mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * Takes the number approved by the verification screen, stores it with the CELLULAR
     * preference, and shows a progress dialog that onCellularConfigUpdated dismisses.
     */
    private void onCellularNumberConfirmed(Intent intent) {
        if (intent == null) {
            return;
        }

        String cellularNumber = intent.getStringExtra("extra_cell_number");
        if (TextUtils.isEmpty(cellularNumber)) {
            return;
        }

        showProgressDialog();
        IAccountPreferencesManager prefsManager =
                (IAccountPreferencesManager) ServiceManager.getInstance().getManager("account_prefs");
        mCellularConfig.setCellularNumber(cellularNumber);
        mCellularConfig.setCallingPreference(CellularConfig.CallingPreference.CELLULAR);
        prefsManager.updateCellularConfigAsync(mCellularConfig);
    }

    @Override
    public void onClick(final View v) {
        hideKeyboard();
        int id = v.getId();
        if (id == R.id.ok_buton) {
            dismissBottomSheetDialog();
        } else if (id == R.id.why_verify_phone_number) {
            showBottomSheetDialog();
        }
    }

    /**
     * Logs the decline and saves the config with the VOIP preference; the number field is left as
     * it was, and the flow continues through onCellularConfigUpdated as with a confirmed number.
     */
    private void onSkipClicked() {
        hideKeyboard();
        ServiceManager serviceManager = ServiceManager.getInstance();
        ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
        loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_USER_LOGIN, CLTypes.GaAction.GA_CALLING_MODE_SKIP, CLTypes.GaLabel.EVENT_USER_DECLINED);
        mCellularConfig.setCallingPreference(CellularConfig.CallingPreference.VOIP);
        showProgressDialog();
        IAccountPreferencesManager prefsManager =
                (IAccountPreferencesManager) serviceManager.getManager("account_prefs");
        prefsManager.updateCellularConfigAsync(mCellularConfig);
    }

    /**
     * Priority 1 means this subscriber gets the event before main-thread subscribers with the
     * default priority 0.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onGetDirectNumbersEvent(GetDirectNumbersEvent event) {
        dismissProgressDialog();
        if (event.getStatus().isSuccess()) {
            mDirectNumbers = event.getAccountDirectNumbers();
            String current = mNumberEditText.getText().toString().replaceAll("[^#*0-9]", "");
            // Only rechecks when Continue is enabled, that is when the typed number had passed
            // every other check before the list arrived.
            if (mContinueBtn.isEnabled() && SystemUtils.isOwnNumber(current, mDirectNumbers)) {
                mCellularNumberInput.setError(ContextExtKt.getStringWithAppName(getBaseContext(), R.string.PhoneNumberOwnNumber));
                mContinueBtn.setEnabled(false);
                mCellularNumberInput.invalidate();
            }
        } else {
            ASLog.d("Can't get account's direct numbers.");
        }
        processErrorEvent("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCellularConfigUpdated(final CellularConfigUpdatedEvent event) {
        hideKeyboard();
        dismissProgressDialog();
        String msg = "";
        // Success moves on by way of showNextScreen(INPUT_ACTIVE), which launches the next login
        // screen; an IO error gives msg no text, so processErrorEvent shows no dialog.
        if (event.getStatus().isSuccess()) {
            showNextScreen(ScreenState.INPUT_ACTIVE);
        } else if (!event.getStatus().isIoError()) {
            msg = getString(R.string.ErrorUnableToConnect);
        }
        processErrorEvent(msg);
    }

    /**
     * Each call makes a new dialog and overwrites the field, so only the latest one can be
     * dismissed by dismissProgressDialog.
     */
    private void showProgressDialog() {
        mProgressDialog = MaterialDialogFragment.createProgressDialog(this, null,
                getString(R.string.Loading),
                getColor(R.color.cellular_verification_progress));
        mProgressDialog.show(getSupportFragmentManager());
    }

    private void dismissProgressDialog() {
        // isAdded makes the call a no-op when the dialog was never shown or is already gone;
        // dismissAllowingStateLoss works even after the activity state is saved.
        if (mProgressDialog != null && mProgressDialog.isAdded()) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Shows a connection-error dialog with the given text; an empty string shows nothing.
     */
    private void processErrorEvent(final String statusMsg) {
        if (!statusMsg.isEmpty()) {
            MaterialDialogFragment
                    .createDialog(getString(R.string.ErrorDlgTitleConnectionError),
                    statusMsg,
                    getString(R.string.Ok),
                            null, null)
                    .show(getSupportFragmentManager());
        }
    }

    /**
     * Continue does something only while the form is active; any other state, such as
     * VERIFICATION, is ignored.
     */
    private void onContinueClicked() {
        switch (mScreenState) {
            case NUMBER_INPUT:
            case INPUT_ACTIVE:
                onContinueCellular();
                break;
            default:
                break;
        }
    }

    private void onContinueCellular() {
        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance()
                .getManager("logger");
        loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_USER_LOGIN,
                CLTypes.GaAction.GA_CALLING_MODE_CONTINUE,
                CLTypes.GaLabel.EVENT_USER_ACCEPTED);
        showNextScreen(ScreenState.VERIFICATION);
    }

    /**
     * Moves through the flow: NONE decides between skipping ahead and showing the form,
     * VERIFICATION opens the code screen, and both input states hand off to AppNavigator, which is
     * how a saved config leaves this screen.
     */
    private void showNextScreen(ScreenState newState) {
        switch (newState) {
            case NONE:
                // A finished onboarding recurses with NUMBER_INPUT, which launches the next login
                // screen without showing the form.
                if (isOnBoardingPassed()) {
                    showNextScreen(ScreenState.NUMBER_INPUT);
                } else {

                    if (Feature.DIRECT_NUMBERS.isEnabled()) {
                        // The progress dialog is dismissed by onGetDirectNumbersEvent, whether
                        // that fetch succeeds or fails.
                        showProgressDialog();
                        IAccountManager accountManager =
                                (IAccountManager) ServiceManager.getInstance().
                                        getManager("account");
                        accountManager.getDirectNumbersAsync();
                    }

                    changeViewsState(ScreenState.NUMBER_INPUT);
                }
                break;
            case VERIFICATION:
                // Formatting separators are stripped from the raw field text before
                // cutNumberIfNeeded, and the result goes to the verification screen as
                // "extra_cell_number".
                String numberStripped = PhoneNumberUtils.stripSeparators(mNumberEditText.getText().toString());
                numberStripped = PhoneNumberFormatter.cutNumberIfNeeded(numberStripped);
                Intent intent = new Intent(this, VerificationCodeActivity.class);
                intent.putExtra("extra_cell_number", numberStripped);
                startActivityForResult(intent, VERIFICATION_REQUEST_CODE);
                break;
            case NUMBER_INPUT:
            case INPUT_ACTIVE:
                AppNavigator.INSTANCE.launchNextLoginScreen(this);
                break;
        }
    }

    private boolean isOnBoardingPassed() {
        IAccountManager accountManager = (IAccountManager)ServiceManager
                .getInstance().getManager("account");

        AccountModel account = accountManager.getCurrentAccount();
        return account != null && account.isOnboardingPassed();
    }

    /**
     * Records the new state and shows the number area and the "why" link only for the two input
     * states.
     */
    private void changeViewsState(final ScreenState mNewScreenState) {
        mScreenState = mNewScreenState;
        boolean showInputComponents = mScreenState == ScreenState.NUMBER_INPUT || mScreenState == ScreenState.INPUT_ACTIVE;

        mCellularNumberArea.setVisibility(showInputComponents ? View.VISIBLE : View.GONE);
        mWhyVerifyPhoneNumber.setVisibility(showInputComponents ? View.VISIBLE : View.GONE);

        if (mScreenState == ScreenState.INPUT_ACTIVE) {
            // Scrolling is posted so it runs after the pending layout pass and measures the new
            // child sizes; INPUT_ACTIVE scrolls to the bottom while the keyboard is open, other
            // states scroll to the top.
            mCellContainer.post(new Runnable() {
                @Override
                public void run() {
                    mCellContainer.fullScroll(View.FOCUS_DOWN);
                }
            });
        } else {
            mCellContainer.post(new Runnable() {
                @Override
                public void run() {
                    mCellContainer.fullScroll(View.FOCUS_UP);
                }
            });
        }
    }

    @Override
    public void onKeyboardStateChanged(final boolean opened) {
        // Keyboard changes switch between the two input states only while one of them is current,
        // so they never bring the form back from NONE or VERIFICATION.
        if (mScreenState == ScreenState.INPUT_ACTIVE || mScreenState == ScreenState.NUMBER_INPUT) {
            changeViewsState(opened ? ScreenState.INPUT_ACTIVE : ScreenState.NUMBER_INPUT);
            if (opened) {
                TextInputLayoutExtKt.acquireFocus(mCellularNumberInput);
            } else {
                TextInputLayoutExtKt.dropFocus(mCellularNumberInput);
            }
        }
    }

    private void hideKeyboard() {
        // getCurrentFocus is null when nothing has focus, and then there is no window token to
        // hide the keyboard with.
        View view = this.getCurrentFocus();
        if (view != null) {
            SystemUtils.hideKeyboard(view.getWindowToken(), this.getApplicationContext());
        }
    }

    @Override
    public boolean showDndEnabledHeader() {
        return false;
    }
}
