/*
 * Runs the phone-number login form, made of login, extension and password fields. One shared
 * TextWatcher pushes every edit to an activity-scoped LoginViewModel, whose progress, form-state
 * and error LiveData then enable the login button, show its spinner or clear fields. When the view
 * is created the fields are filled from saved preferences and then from Branch link parameters,
 * which win when present. A login click logs an attempt, checks the number and then the extension
 * locally, and either reports a failure or hands the three values to the hosting LoginActivity,
 * which the fragment requires as its host.
 */
package com.dortevik.mobile.ui.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager;
import com.dortevik.android.asl.models.LoginResult;
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter;
import com.dortevik.android.asl.utils.ContactUtils;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.mobile.R;
import com.dortevik.mobile.analytics.AnalyticsHelper;
import com.dortevik.mobile.ui.MaterialDialogFragment;
import com.dortevik.mobile.ui.ProgressMaterialButton;
import com.dortevik.mobile.ui.login.iam.IamLoginActivity;
import com.dortevik.mobile.ui.login.viewmodel.LoginViewModel;
import com.dortevik.mobile.utilities.ContextExtKt;
import com.dortevik.mobile.utilities.SystemUtils;
import com.dortevik.mobile.utilities.branch.BranchIOHelper;
import com.dortevik.mobile.utilities.branch.BranchRefParams;
import com.dortevik.mobile.utilities.validationstrategy.LoginValidationStrategy;

public class LoginFragment extends Fragment implements View.OnClickListener {

    protected EditText mLoginField;

    private TextWatcher mOnTextChangeListener;

    protected TextInputEditText extensionField;

    private EditText mPasswordField;

    private ProgressMaterialButton loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        // Scoped to the activity, so the same view model is shared with the host and any other
        // fragment of it; it must exist before the observers below are registered.
        loginViewModel = new ViewModelProvider(getActivity()).get(LoginViewModel.class);
        // Must run before the progress observer is added, because that observer dereferences
        // loginButton.
        initLoginButton(root, view -> LoginFragment.this.onLoginButtonClicked());
        mPasswordField = root.findViewById(R.id.password_field);
        // Forces the default font on the password field; the transformation method then masks the
        // typed characters.
        mPasswordField.setTypeface(Typeface.DEFAULT);
        mPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        mLoginField = root.findViewById(R.id.login_field);
        // A single watcher serves all three fields; any edit re-reads every field and sends the
        // full set to the view model.
        mOnTextChangeListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after) {
                //nothing to do
            }

            @Override
            public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {
                //nothing to do
            }

            @Override
            public void afterTextChanged(final Editable s) {
                updateEnteredData();
            }
        };
        mPasswordField.addTextChangedListener(mOnTextChangeListener);
        mLoginField.addTextChangedListener(mOnTextChangeListener);
        extensionField = root.findViewById(R.id.extension_field);
        // While loading the button is disabled; once loading ends it is enabled only if all three
        // fields are filled, so with an empty password it stays disabled.
        loginViewModel.getProgress().observe(getViewLifecycleOwner(), isLoading -> {
            setLoginButtonEnable(!isLoading && isLoginButtonEnabled());
            loginButton.setLoading(isLoading);
        });

        // This observer and the progress observer both set the button state, so whichever emits
        // last decides it.
        loginViewModel.getLoginFormState()
                .observe(getViewLifecycleOwner(), formState -> setLoginButtonEnable(formState.isLoginEnabled()));
        loginViewModel.getLoginError().observe(getViewLifecycleOwner(), loginResult -> {
            // A 401 clears only the password; 603 goes to the onLoginOtherError hook, which does
            // nothing here; every other code is ignored.
            switch (loginResult.getWebAuthCode()) {
                case 401:
                    resetFields(false);
                    break;
                case 603:
                    onLoginOtherError(loginResult);
                    break;
                default:
                    break;
            }
        });

        // Because the watcher is attached before onViewCreated, the prefill setText calls there
        // also reach the view model.
        extensionField.addTextChangedListener(mOnTextChangeListener);
        root.findViewById(R.id.login_email_button)
                .setOnClickListener(v ->
                        startActivity(new Intent(getActivity(), IamLoginActivity.class)));
        return root;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the button from the fields as inflated; the setText calls below fire the shared
        // watcher, so the view model then sees the prefilled values.
        setLoginButtonEnable(isLoginButtonEnabled());
        IPreferenceManager prefs = (IPreferenceManager) ServiceManager.getInstance().getManager("preference");
        // The empty default marks a missing entry, in which case the field keeps its layout
        // content.
        String login = prefs.getString("last_active_account_login", "");
        if (!login.isEmpty()) {
            mLoginField.setText(login);
        }
        String extension = prefs.getString("last_active_account_extension", "");
        if (!extension.isEmpty()) {
            extensionField.setText(extension);
        }
        // Applied last, so Branch parameters override the saved login and extension whenever they
        // exist.
        initLoginFieldsByBranchIO();
    }

    private void updateEnteredData() {
        // Each read is null-guarded, so a missing field or text becomes an empty string instead of
        // failing.
        String login = mLoginField != null && mLoginField.getText() != null ? mLoginField.getText().toString() : "";
        String extension = extensionField != null && extensionField.getText() != null ? extensionField.getText().toString() : "";
        String password = mPasswordField != null && mPasswordField.getText() != null ? mPasswordField.getText().toString() : "";

        loginViewModel.loginDataChanged(login, extension, password);
    }

    protected void addLoginTextWatcher(TextWatcher loginWatcher) {
        mLoginField.addTextChangedListener(loginWatcher);
    }

    private void initLoginButton(final View loginFragment, final View.OnClickListener onLoginButtonClickListener) {
        loginButton = loginFragment.findViewById(R.id.login_button);
        loginButton.setOnClickListener(onLoginButtonClickListener);
    }

    private void setLoginButtonEnable(final boolean flag) {
        loginButton.setEnabled(flag);
    }

    protected LoginViewModel loginViewModel;

    /**
     * True only when the extension field exists and login, extension and password are all
     * non-empty.
     */
    private boolean isLoginButtonEnabled() {
        return extensionField != null
                && extensionField.getText().length() != 0
                && mLoginField.getText().length() != 0
                && mPasswordField.getText().length() != 0;
    }

    /**
     * Lets the host re-apply Branch parameters when they arrive after the view is already set up.
     */
    public void onBranchIODataRecieved() {
        initLoginFieldsByBranchIO();
    }

    private void initLoginFieldsByBranchIO() {
        BranchRefParams params = BranchIOHelper.getLatestBranchParams();
        if (params != null) {
            // The company number is shown in national format rather than as received.
            String login = PhoneNumberFormatter.getNumberInFormat(params.getCompanyNumber(), AbsPhoneNumberFormatter.NumberFormat.NATIONAL);
            mLoginField.setText(login);
            extensionField.setText(params.getExtension());
        }
    }

    protected void setMaxExtensionLength() {
        // The array replaces any filters already on the field, leaving only the length limit from
        // ContactUtils for this context.
        extensionField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ContactUtils.getMaxExtensionLength(getContext()))});
    }

    @Override
    public void onStart() {
        super.onStart();
        final ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        // Runs on every onStart, so a screen view is logged each time the fragment becomes visible
        // again, not only on first display.
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_LOGIN);
    }

    @Override
    public void onClick(final View view) {
        // A click only hides the soft keyboard for the clicked view's window.
        SystemUtils.hideKeyboard(view.getWindowToken(), getActivity());
    }

    private void onLoginButtonClicked() {
        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_USER_LOGIN, CLTypes.GaAction.GA_USER_LOGIN_LOGIN_ATTEMPT);
        String number = mLoginField.getText().toString();
        String extension = extensionField.getText().toString();
        String password = mPasswordField.getText().toString();
        // The number is checked before the extension, so only the first failure is reported; the
        // password is not checked locally.
        if (!isValidNumber(number)) {
            onInvalidCredentials(ContextExtKt.getStringWithAppName(this, R.string.InvalidNumberMessageAndroid));
        } else if (!isValidExtension(extension)) {
            onInvalidCredentials(R.string.InvalidExtentionMessage);
        } else {
            startLoginProcedure(number, password, extension);
        }
    }

    /**
     * Casts the host, so the fragment works only inside LoginActivity; any other host throws
     * ClassCastException.
     */
    private void startLoginProcedure(String number, String password, String extension) {
        ((LoginActivity) getActivity()).onLoginButtonClicked(number, password, extension);
    }

    protected boolean isValidNumber(String number) {
        return ContactUtils.isValidNumber(number, false,
                new LoginValidationStrategy()).isNumberValid();
    }

    protected boolean isValidExtension(String extension) {
        return ContactUtils.isExtension(extension);
    }

    private void onInvalidCredentials(int messageId) {
        onInvalidCredentials(getString(messageId));
    }

    private void onInvalidCredentials(String message) {
        LoginActivity loginActivity = (LoginActivity) getActivity();
        // When the activity is attached and the view model says help is due for 603, the help
        // dialog is shown instead, and no error dialog, analytics or failure log is produced.
        if (loginActivity != null && loginViewModel.needShowHelp(603)) {
            loginActivity.showHelpDialog();
        } else {
            MaterialDialogFragment.createDialog(
                    getString(R.string.LoginFailed),
                    message,
                    getString(R.string.Ok),
                    null, null)
                    .show(getParentFragmentManager());

            // The analytics event and the two log calls record the same failure that the dialog
            // shows.
            AnalyticsHelper.trackLoginError();

            ILoggerManager iLoggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
            iLoggerManager.logCSLEventUIAlert(getString(R.string.LoginFailed), message);
            iLoggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_USER_LOGIN,
                    CLTypes.GaAction.GA_USER_LOGIN_LOGIN_FAILURE,
                    CLTypes.GaLabel.EVENT_USER_LOGIN_FAILED_BAD_CREDENTALS);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLoginField.removeTextChangedListener(mOnTextChangeListener);
    }

    /**
     * False clears only the password; true also clears login and extension and drops focus.
     * Nothing happens while the fragment is detached from an activity.
     */
    protected void resetFields(boolean flag) {
        if (getActivity() != null) {
            mPasswordField.setText("");
            if (flag) {
                mLoginField.setText("");
                mPasswordField.clearFocus();
                mLoginField.clearFocus();
                if (extensionField != null) {
                    extensionField.setText("");
                }
            }
        }
    }

    /**
     * Hook for web auth code 603; subclasses override it to react to that error.
     */
    protected void onLoginOtherError(LoginResult result) {
        //override me
    }

    protected void refreshLoginField() {
        // Setting the same text again fires every watcher on the field, including any added
        // through addLoginTextWatcher, so formatting and view-model state are recomputed.
        mLoginField.setText(mLoginField.getText().toString());
    }
}
