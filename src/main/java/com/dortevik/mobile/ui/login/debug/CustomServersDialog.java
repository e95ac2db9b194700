/*
 * Shows a dialog for editing the web, web API, SIP and DNS server addresses of the current
 * configuration. The fields are prefilled from the configuration manager and can be overwritten
 * from a scanned QR code. One shared text watcher revalidates all four fields on every edit and
 * stores the combined result in mIsServersValid, which the OK handler checks before reading the
 * fields. On OK the values go to the hosting activity if it implements Listener; otherwise they
 * are written straight back into the configuration. show() must run first, because it assigns the
 * input layouts that the click handlers, the scanner callback and the watcher read.
 */
package com.dortevik.mobile.ui.login.debug;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.MaterialDialogFragment;
import com.dortevik.mobile.ui.login.QrScanner;
import com.dortevik.mobile.utilities.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import kotlin.Unit;

public class CustomServersDialog implements MaterialDialogFragment.OnClickDialogListener {

    /**
     * DNS servers are edited as one string. They are joined with this delimiter for display and
     * split on it again on save, so the list [ns1, ns2] appears as "ns1;ns2".
     */
    private final CharSequence DELIMITER = ";";
    /**
     * Error text shown under any field that fails validation, read once in the constructor.
     */
    private final String mValidationError;

    private Context mContext;
    private FragmentManager mFragmentManager;
    private ConfigurationModel mConfiguration;

    private TextInputLayout mWebInputLayout;
    private TextInputLayout mWebApiInputLayout;
    private TextInputLayout mSipInputLayout;
    private TextInputLayout mDnsInputLayout;
    private MaterialButton mFromQrCodeButton;

    /**
     * Starts true so OK works before any edit. Only the text watcher changes it.
     */
    private boolean mIsServersValid = true;

    public CustomServersDialog(Context context, FragmentManager fragmentManager) {
        mContext = context;
        mValidationError = mContext.getString(R.string.CustomServerValidationError);
        mFragmentManager = fragmentManager;

        // The configuration is read once here and used only to prefill the fields in show().
        IConfigurationManager configurationManager = (IConfigurationManager) ServiceManager.getInstance()
                .getManager("configuration");
        mConfiguration = configurationManager.getConfiguration();
    }

    public void show() {
        // The FrameLayout only supplies layout parameters for inflation; the content view is not
        // attached to it.
        final FrameLayout fl = new FrameLayout(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.dialog_custom_servers, fl, false);
        mFromQrCodeButton = contentView.findViewById(R.id.from_qr_code);
        mWebInputLayout = contentView.findViewById(R.id.dlg_custom_web_server_input_layout);
        mWebApiInputLayout = contentView.findViewById(R.id.dlg_custom_web_api_server_input_layout);
        mSipInputLayout = contentView.findViewById(R.id.dlg_custom_sip_server_input_layout);
        mDnsInputLayout = contentView.findViewById(R.id.dlg_custom_dns_servers_input_layout);

        EditText webServerEditText = mWebInputLayout.getEditText();
        EditText webApiServerEditText = mWebApiInputLayout.getEditText();
        EditText sipServerEditText = mSipInputLayout.getEditText();
        EditText dnsServerEditText = mDnsInputLayout.getEditText();

        // If any field lacks an EditText, no dialog is shown and the QR button is never wired.
        if (webServerEditText != null && webApiServerEditText != null
                && sipServerEditText != null && dnsServerEditText != null) {
            webServerEditText.setText(mConfiguration.getServer());
            webApiServerEditText.setText(mConfiguration.getWebApiServer());
            sipServerEditText.setText(mConfiguration.getSipServer());
            dnsServerEditText.setText(TextUtils.join(DELIMITER, mConfiguration.getDnsServerAddresses()));

            webServerEditText.addTextChangedListener(mValidationTextWatcher);
            webApiServerEditText.addTextChangedListener(mValidationTextWatcher);
            sipServerEditText.addTextChangedListener(mValidationTextWatcher);
            dnsServerEditText.addTextChangedListener(mValidationTextWatcher);

            MaterialDialogFragment dialog = MaterialDialogFragment.createDialog(
                    mContext.getString(R.string.DlgCustomServerTitle),
                    null,
                    mContext.getString(R.string.Ok),
                    mContext.getString(R.string.Cancel),
                    contentView,
                    this);
            // Not cancelable, so the dialog closes only through OK or Cancel.
            dialog.setCancelable(false);
            dialog.show(mFragmentManager);

            mFromQrCodeButton.setOnClickListener(this::scanQrCode);
        }
    }

    /**
     * A successful scan overwrites all four fields, which fires the watcher and revalidates them.
     * A scan error is shown as a toast. Both callbacks return Unit.INSTANCE because the builder
     * takes Kotlin functions.
     */
    private void scanQrCode(View view) {
        (new QrScanner.Builder(mContext))
                .onSuccess(model -> {
                    EditText webServerEditText = mWebInputLayout.getEditText();
                    EditText webApiServerEditText = mWebApiInputLayout.getEditText();
                    EditText sipServerEditText = mSipInputLayout.getEditText();
                    EditText dnsServerEditText = mDnsInputLayout.getEditText();

                    webServerEditText.setText(model.getApiServerAddress());
                    webApiServerEditText.setText(model.getWebApiServerAddress());
                    sipServerEditText.setText(model.getSipServerAddress());
                    dnsServerEditText.setText(TextUtils.join(DELIMITER,model.getDnsServerAddresses()));

                    return Unit.INSTANCE;
                })
                .onError(s -> {
                    Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                    return Unit.INSTANCE;
                })
                .build().scan();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment) {
        // While any field is invalid, the click does nothing and the dialog stays open.
        if (mIsServersValid) {
            EditText webServerEditText = mWebInputLayout.getEditText();
            EditText webApiServerEditText = mWebApiInputLayout.getEditText();
            EditText sipServerEditText = mSipInputLayout.getEditText();
            EditText dnsServerEditText = mDnsInputLayout.getEditText();

            // The DNS EditText is not checked here. show() only builds the dialog when all four
            // EditTexts exist.
            if (webServerEditText != null && webApiServerEditText != null && sipServerEditText != null) {
                String webServer = webServerEditText.getText().toString();
                String webApiServer = webApiServerEditText.getText().toString();
                String sipServer = sipServerEditText.getText().toString();
                // Splitting "ns1;ns2" gives [ns1, ns2], and an empty field gives an empty list.
                // The result is copied into an ArrayList because the save paths take one.
                ArrayList<String> serverArray = new ArrayList<>(Arrays.asList(TextUtils.split(dnsServerEditText.getText().toString(), DELIMITER.toString())));
                saveCustomServerPreferences(dialogFragment.getActivity(), webServer, webApiServer, sipServer, serverArray);
            }

            // Dismissal happens only on the valid path, even if the fields could not be read.
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    private void saveCustomServerPreferences(Activity activity, String server, String webApiServer, String sipServer, ArrayList<String> serverArray) {
        // If the fragment is detached, getActivity() is null, instanceof is false, and the values
        // are saved directly.
        if (activity instanceof Listener) {
            ((Listener) activity).onCustomServerSelected(server, webApiServer, sipServer, serverArray);
        } else {
            saveCustomServerPreferences(server, webApiServer, sipServer, serverArray);
        }
    }

    /**
     * Fetches the configuration again instead of using mConfiguration. The SIP domain is set equal
     * to the SIP server, and the node is marked "Custom" before the update is pushed.
     */
    private void saveCustomServerPreferences(String server, String webApiServer, String sipServer, ArrayList<String> serverArray) {
        IConfigurationManager configManager = (IConfigurationManager) ServiceManager.getInstance()
                .getManager("configuration");
        ConfigurationModel config = configManager.getConfiguration();

        config.setServer(server);
        config.setWebApiServer(webApiServer);
        config.setSipServer(sipServer);
        config.setSipDomain(sipServer);
        config.setNode("Custom");
        config.setDnsServerAddresses(serverArray);

        configManager.updateConfiguration(config);
    }

    /**
     * Runs after each change to any of the four fields and validates all of them each time, not
     * just the edited one.
     */
    private TextWatcher mValidationTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The web server is passed as required (isOptional false); the other three are passed
            // as optional.
            boolean isWebServerValid = validateInput(mWebInputLayout, false, Patterns.WEB_URL);
            boolean isWebApiServerValid = validateInput(mWebApiInputLayout, true, Patterns.WEB_URL);
            boolean isSipServerValid = validateInput(mSipInputLayout, true, Patterns.DOMAIN_NAME);
            // Rebuilt on every edit. It matches runs of domain names and semicolons, such as
            // "ns1.example;ns2.example".
            Pattern serverArrayPattern = Pattern.compile("(" + Patterns.DOMAIN_NAME + "|" + DELIMITER + ")+");
            boolean isDnsServersValid = validateInput(mDnsInputLayout, true, serverArrayPattern);
            // OK is allowed only when all four checks pass.
            mIsServersValid = isSipServerValid && isWebApiServerValid && isWebServerValid && isDnsServersValid;
        }

        private boolean validateInput(TextInputLayout layout, boolean isOptional, Pattern pattern) {
            // A missing layout or EditText counts as valid, so it never blocks OK.
            if (layout == null) {
                return true;
            }
            EditText editText = layout.getEditText();
            if (editText == null) {
                return true;
            }

            boolean valid = SystemUtils.validateString(editText.getText().toString(), isOptional, pattern);
            // Shows or clears the error under the field so it tracks the latest check.
            layout.setErrorEnabled(!valid);
            layout.setError(valid ? "" : mValidationError);
            return valid;
        }
    };

    /**
     * A hosting activity that implements this takes over saving the chosen servers instead of the
     * direct configuration update.
     */
    public interface Listener {
        void onCustomServerSelected(String newCustomServer, String newCustomWebApiServer, String newCustomSipServer, ArrayList<String> newCustomDnsServerArray);
    }
}
