/*
 * Builds the Help settings screen, whose rows let the user call support, send a support email,
 * open a support-ticket page or upload logs. onCreatePreferences loads the XML preferences, wires
 * click listeners, picks titles from the isolated-extension flag and builds the support-number
 * list, then detaches the screen until onActivityCreated puts it back. Clicks go through
 * onPreferenceClick to one handler per key. A log upload started here reports its result through
 * an EventBus subscriber, which is registered only between onStart and onStop, so results that
 * arrive while the fragment is stopped show no toast.
 */
package com.dortevik.mobile.ui.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.appstate.featuretoggles.Feature;
import com.dortevik.android.asl.events.CSLLogsUploadedEvent;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.managers.interfaces.ILoginManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.models.DialplanModel;
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.android.asl.utils.SystemUtils;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.BasePreferenceFragment;
import com.dortevik.mobile.utilities.ContextExtKt;
import com.dortevik.mobile.utilities.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every preference that setupPreference enables.
 */
public class HelpPreferencesFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceClickListener {

    /**
     * Keys must match those in R.xml.preferences_help, because findPreference looks the rows up by
     * these strings.
     */
    private static final String CALL_OOMA_KEY = "pref_call_ooma";
    private static final String REPORT_KEY = "pref_report_issue";
    private static final String SEND_CSL_KEY = "pref_send_csl";
    private static final String SCREEN_KEY = "pref_help_screen";
    private static final String SUPPORT_TICKET_KEY = "pref_support_ticket";
    /**
     * HTML fragments used to assemble the email body, which HtmlCompat later turns into styled
     * text.
     */
    protected static final String BREAK = "<br/>";
    protected static final String COLON = ": ";
    protected static final String LEFT_BRACKET = "&#12296;";
    protected static final String RIGHT_BRACKET = "&#12297;";

    /**
     * Wrap a tenant label appended after a phone number, e.g. number + " (" + label + ")".
     */
    private static final String LEFT_BRACKET_SYMBOL = " (";
    private static final String RIGHT_BRACKET_SYMBOL = ")";

    /**
     * Read once when the fragment instance is created. Its isolated-extension flag switches the
     * call-row title, the support email address and what the call row does.
     */
    private ConfigurationModel configurationModel =
            ((IConfigurationManager) ServiceManager.getInstance().getManager(
                    "configuration")).getConfiguration();

    /**
     * Non-static inner class, so its handler can reach this fragment's activity for the toast.
     */
    private final ForegroundSubscriber mForegroundSubscriber = new ForegroundSubscriber();

    private Preference mPrefCall;
    /**
     * Parallel arrays: the entry at index i is shown in the chooser and the value at index i is
     * dialed, so both must stay the same length.
     */
    private String[] mSupportNumbersValues;
    private String[] mSupportNumbersEntries;
    /**
     * Kept so onActivityCreated can restore the screen after onCreatePreferences detaches it.
     */
    private PreferenceScreen mPrefScreen;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_help);

        mPrefScreen = (PreferenceScreen) findPreference(SCREEN_KEY);
        setupPreference(SUPPORT_TICKET_KEY, Feature.PREFS_SUPPORT_TICKET.isEnabled());
        setupPreference(REPORT_KEY, true);
        setupPreference(SEND_CSL_KEY, true);
        setupPreference(CALL_OOMA_KEY, true);

        mPrefCall = findPreference(CALL_OOMA_KEY);

        final int titleResId = configurationModel.isIsolatedExtensionEnabled()
                ? R.string.CustomerSupport
                : R.string.CallAppSupport;
        mPrefCall.setTitle(titleResId);

        fillSupportNumbers();

        // The screen stays detached from here until onActivityCreated calls
        // setPreferenceScreen(mPrefScreen).
        setPreferenceScreen(null); // temporary hide all preferences

        showBackButton();
    }

    /**
     * Enabled rows get this fragment as click listener; disabled rows are hidden instead. Only the
     * support-ticket row depends on a feature toggle.
     */
    private void setupPreference(String preference, boolean enabled) {
        Preference pref = findPreference(preference);
        if (enabled) {
            pref.setOnPreferenceClickListener(this);
        } else {
            pref.setVisible(false);
        }
    }

    /**
     * Fills mSupportNumbersEntries and mSupportNumbersValues from the current dialplan's
     * per-tenant number map. It falls back to the resource arrays when nothing is collected: no
     * dialplan, an empty map, or every entry filtered out.
     */
    private void fillSupportNumbers() {
        final List<String> entriesList = new ArrayList<>();
        final List<String> valuesList = new ArrayList<>();

        final ServiceManager manager = ServiceManager.getInstance();
        ILocalizationManager localizationManager =
                (ILocalizationManager) manager.getManager("localization");
        DialplanModel currentDialplan = localizationManager.getCurrentDialplan();

        if (currentDialplan != null) {
            final IAccountManager accountManager =
                    (IAccountManager) manager.getManager("account");
            final AccountModel currentAccount = accountManager.getCurrentAccount();
            // An inactive or missing account leaves the tenant UNKNOWN, and an UNKNOWN tenant sees
            // numbers for every map key.
            AccountModel.Tenant tenant = AccountModel.Tenant.UNKNOWN;
            if (currentAccount != null && currentAccount.isActive()) {
                tenant = currentAccount.getTenant();
            }

            final HashMap<String, ArrayList<String>> supportNumbers =
                    currentDialplan.getSupportNumbers();
            if (!supportNumbers.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : supportNumbers.entrySet()) {
                    String tenantName = entry.getKey();
                    ArrayList<String> numbers = entry.getValue();
                    // An entry is skipped only when the tenant is known, differs from the key
                    // ignoring case, and is not the third tenant value tested. For example, if
                    // tenant.name() matches "enterpriseus", an entry keyed "entrpriseoverseas" is
                    // skipped.
                    if (tenant != AccountModel.Tenant.UNKNOWN && !tenantName.equalsIgnoreCase(tenant.name())
                            && tenant != AccountModel.Tenant.OOMA) {
                        continue;
                    }
                    String countrySuffix = getTenantLabel(tenantName);

                    for (String number : numbers) {
                        final String formatNumber =
                                PhoneNumberFormatter.formatNumber(number,
                                        AbsPhoneNumberFormatter.NumberFormat.COUNTRY_WITH_PLUS);
                        // An empty formatter result means the number could not be formatted, so
                        // the raw number is kept.
                        number = formatNumber.isEmpty() ? number : formatNumber;

                        // The label only decorates the visible entry; the value stays the bare
                        // number so it can go into the tel: URI.
                        final String label = TextUtils.isEmpty(countrySuffix)
                                ? number
                                : number + countrySuffix;
                        entriesList.add(label);
                        valuesList.add(number);
                    }
                }
            }
        }

        if (entriesList.isEmpty()) {
            // if array list is empty retrieve from resources
            Resources resources = getResources();
            mSupportNumbersEntries = resources.getStringArray(R.array.support_numbers_entries);
            mSupportNumbersValues = resources.getStringArray(R.array.support_numbers_values);
        } else {
            // fill support numbers from received predefined lists
            mSupportNumbersEntries = entriesList.toArray(new String[0]);
            mSupportNumbersValues = valuesList.toArray(new String[0]);
        }
    }

    /**
     * Maps a dialplan tenant key to a display suffix, or null for unknown keys.
     * "entrpriseoverseas" returns its string unwrapped, while the other known keys are wrapped,
     * e.g. "enterpriseus" becomes " (" + the SupportUs string + ")".
     */
    private String getTenantLabel(String tenantName) {
        String label;
        switch (tenantName){
            case "wework":
                label = getString(R.string.WeWork);
                break;
            case "ooma":
                label = getString(R.string.Ooma);
                break;
            case "entrpriseoverseas":
                label = getString(R.string.SupportOverseas);
                break;
            case "enterpriseus":
                label = getString(R.string.SupportUs);
                break;
            default:
                label = null;
        }

        return label == null || "entrpriseoverseas".equals(tenantName)
                ? label
                : LEFT_BRACKET_SYMBOL + label + RIGHT_BRACKET_SYMBOL;
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitle(R.string.Help);

        final ILoggerManager loggerManager =
                (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_HELP);

        final EventBus eventBus = ServiceManager.getInstance().getEventBus();
        // The check avoids registering the same subscriber twice if onStart runs again without an
        // onStop in between.
        if (!eventBus.isRegistered(mForegroundSubscriber)) {
            eventBus.register(mForegroundSubscriber);
        }
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop means upload results that arrive later produce no
        // toast.
        final EventBus eventBus = ServiceManager.getInstance().getEventBus();
        if (eventBus.isRegistered(mForegroundSubscriber)) {
            eventBus.unregister(mForegroundSubscriber);
        }

        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restore all screen on activity created - after temporary hiding
        setPreferenceScreen(mPrefScreen);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();

        switch (key) {
            case CALL_OOMA_KEY:
                onCallOomaClick();
                break;

            case REPORT_KEY:
                onReportClick();
                break;

            case SUPPORT_TICKET_KEY:
                onSupportTicketClick();
                break;

            case SEND_CSL_KEY:
                onSendLogs();
                break;
        }

        return true;
    }

    private void onSupportTicketClick() {
        final String url = getString(R.string.submit_support_ticket_link);
        // Opens the ticket page in PreferencesMoreActivity, where TYPE_SUPPORT_TICKET selects the
        // SubmitSupportTicket title.
        PreferencesMoreActivity.loadUrl(getContext(), url, PreferencesMoreActivity.TYPE_SUPPORT_TICKET);
    }

    private void onReportClick() {
        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps. The recipient
        // goes in EXTRA_EMAIL, and the HTML body is converted to styled text for EXTRA_TEXT.
        final Intent intent = new Intent(Intent.ACTION_SENDTO);

        final int emailResId = configurationModel.isIsolatedExtensionEnabled()
                ? R.string.email_support_regus
                : R.string.email_support;
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(emailResId) });
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.SbjSupport));
        intent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(createEmailMessage(),
                HtmlCompat.FROM_HTML_MODE_LEGACY));

        final FragmentActivity activity = getActivity();
        // A false result means no app could take the intent, so the user gets a toast instead.
        if (!SystemUtils.startExternalActivity(activity, intent)) {
            Toast.makeText(activity, R.string.NoEmailAppsMessage, Toast.LENGTH_SHORT).show();
        }

        ILoggerManager loggerManager =
                (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_REPORT_ISSUE);
        loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_REPORT_ISSUE,
                CLTypes.GaAction.GA_REPORT_ISSUE_USER_SUBMITS_REPORT);
    }

    /**
     * In isolated-extension mode this only shows an information sheet. Otherwise a single support
     * number is dialed directly, and more than one opens a chooser. Either way the view is logged
     * under the report-issue screen.
     */
    private void onCallOomaClick() {
        if (configurationModel.isIsolatedExtensionEnabled()) {
            showCustomerSupportBottomSheet();
        } else {
            if (mSupportNumbersValues.length == 1) {
                callToNumber(mSupportNumbersValues[0]);
            } else {
                showChooseNumberDialog();
            }
        }

        final ILoggerManager loggerManager =
                (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_REPORT_ISSUE);
    }

    private void showCustomerSupportBottomSheet() {
        // The view is inflated without a parent because the bottom sheet attaches it through
        // setContentView.
        View root = LayoutInflater.from(requireContext()).inflate(R.layout.layout_customer_support, null);
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(root);
        dialog.create();
        root.findViewById(R.id.got_it).setOnClickListener(v -> dialog.dismiss());
        // The message text comes from ContextExtKt.getStringWithAppName rather than plain
        // getString.
        String result = ContextExtKt.getStringWithAppName(this, R.string.CustomerSupportMessageAndroid);
        TextView textView = root.findViewById(R.id.support_text);
        textView.setText(result);
        dialog.show();
    }

    /**
     * Only starts the upload and shows a "sending" toast; success or failure arrives later as a
     * CSLLogsUploadedEvent.
     */
    private void onSendLogs() {
        final ILoggerManager loggerManager =
                (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.uploadLogs();
        Toast.makeText(getActivity(), R.string.SendingCsl, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the HTML email body: one "label: value" line each for app version, device, OS
     * release, timestamp, phone number and extension, followed by a problem prompt and two blank
     * lines. With no active session, both the phone and extension fields show the prompt text and
     * currentAccount is never dereferenced.
     */
    private String createEmailMessage() {
        DateUtils utils = new DateUtils(getContext());
        String gmt = utils.getDateFormatForReportIssue().format(new Date());

        // get service manager
        final ServiceManager manager = ServiceManager.getInstance();
        // get login state
        final ILoginManager loginManager =
                (ILoginManager)manager.getManager("login");
        // account manager to get current account from
        final IAccountManager accountManager =
                (IAccountManager)manager.getManager("account");
        // get current account
        final AccountModel currentAccount = accountManager.getCurrentAccount();
        // is user logged in
        final boolean userSessionActive = loginManager.isUserSessionActive();

        // email message details
        return getString(R.string.AppVersionNumber) + COLON
                + getString(R.string.preferences_ooma_app_label) + " "
                + SystemUtils.getVersion(getActivity(), true) + BREAK

                + getString(R.string.DeviceModel) + COLON
                + SystemUtils.getDeviceName() + BREAK

                + getString(R.string.OsVersion) + COLON
                + Build.VERSION.RELEASE + BREAK

                + getString(R.string.GmtTimestamp) + COLON
                + gmt + BREAK

                + getString(R.string.PhoneNumber) + COLON

                + (userSessionActive
                ? currentAccount.getLogin()
                : getString(R.string.PleaseEnterYourOomaExtension))

                + getLoginInfo(userSessionActive, currentAccount) + BREAK

                + getString(R.string.PromptToDescribeTheProblem) + COLON + BREAK + BREAK;
    }

    /**
     * Starts with BREAK so the extension appears on its own line after the phone number. It uses
     * the same session check as the phone field.
     */
    private String getLoginInfo(boolean userSessionActive, AccountModel currentAccount) {
        return BREAK + getString(R.string.ExtensionNumber) + COLON
                + (userSessionActive
                ? currentAccount.getExtension()
                : getString(R.string.PleaseEnterYourOomaExtension));
    }

    private void showChooseNumberDialog() {
        // Item 0 is preselected, and tapping any item dials the value at the same index.
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.ChooseOneOfTheOptionsBelow)
                .setNegativeButton(R.string.Cancel, null)
                .setSingleChoiceItems(mSupportNumbersEntries, 0,
                        (dialog, which) -> callToNumber(mSupportNumbersValues[which]))
                .create()
                .show();
    }

    private void callToNumber(String number) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        final Uri uri = Uri.parse("tel:" + number);
        intent.setData(uri);
        startActivity(intent);
    }

    public final class ForegroundSubscriber {

        /**
         * Delivered on the main thread, so the Toast can be shown directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCSLLogsUploaded(CSLLogsUploadedEvent event) {
            final int messageId = event.isSuccess()
                    ? R.string.CslUploadSuccess
                    : R.string.UnableToUploadCSL;

            Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
        }
    }
}
