/*
 * Turns the web API's call-log list into CallLogItemModel objects for the app.
 * convertWebModelToASL filters each entry and hands it to getCallLogItemFromWebModel. That method
 * parses the UTC start time, derives the end time from the duration, swaps an extension number for
 * that extension's phone number in isolated-extension mode, and stamps the current account's
 * login. The configuration, contacts and account managers are looked up from the ServiceManager
 * singleton for each entry.
 */
package com.dortevik.android.asl.managers.converters;

import android.text.TextUtils;

import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.IContactsManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.CallLogItemModel;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.models.webapi.CallLogsModel;
import com.dortevik.android.asl.models.webapi.ExtensionsModel;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.ContactUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CallLogConverter {

	/**
	 * Exact, case-sensitive marker compared against each entry's remote number; matching entries
	 * never reach the output list.
	 */
	private static final String REMOTE_NUMBER_TO_IGNORE = "context_2";
	/**
	 * Shared by every conversion; getCallLogItemFromWebModel sets its zone to UTC before each
	 * parse, so a start time of 12:00:00 becomes the epoch millis of noon UTC.
	 */
	private static SimpleDateFormat sCallLogDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Convert Model from Web API to ASL Model
	 */
	public static ArrayList<CallLogItemModel> convertWebModelToASL(CallLogsModel webModel) {

		ArrayList<CallLogItemModel> listASLModel = new ArrayList<CallLogItemModel>();

		// A null input yields an empty list, never null.
		if (webModel == null) {
			return listASLModel;
		}

		CallLogItemModel callASLModel;

		for (CallLogsModel.CallLogModel callWebModel : webModel.getCallLogs()) {

			String remoteNumber = callWebModel.getRemoteNumber();

			// The emptiness check keeps a null remote number away from equals; entries with no
			// remote number are still converted.
			if (!TextUtils.isEmpty(remoteNumber)) {
				// skip calls where "context_2" recorded as remote number.
				if (remoteNumber.equals(REMOTE_NUMBER_TO_IGNORE)) {
					continue;
				}
			}

			callASLModel = getCallLogItemFromWebModel(callWebModel);
			// Null comes back when no account is current, so those entries are left out.
			if (callASLModel != null) {
				listASLModel.add(callASLModel);
			}

		}

		return listASLModel;
	}

	private static CallLogItemModel getCallLogItemFromWebModel(CallLogsModel.CallLogModel callWebModel) {

		CallLogItemModel callASLModel = new CallLogItemModel();

		// Stays 0 when the start time is empty or unparseable; the error is only logged, so the
		// entry is still produced.
		long callStart = 0;
		try {
			sCallLogDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String startTime = callWebModel.getStartTime();
			if (!TextUtils.isEmpty(startTime)) {
				callStart = sCallLogDateFormat
						.parse(startTime)
						.getTime();
			}
		} catch (NumberFormatException | ParseException e) {
			ASLog.e("Error occurred during call log conversion.", e);
		}

		callASLModel.setCallStart(callStart);
		callASLModel.setType(callWebModel.getType());
		callASLModel.setRemoteName(callWebModel.getRemoteName());
		String remoteNumber = callWebModel.getRemoteNumber();
		final ServiceManager serviceManager = ServiceManager.getInstance();
		final ConfigurationModel configuration = ((IConfigurationManager) serviceManager.getManager("configuration")).getConfiguration();
		if (configuration.isIsolatedExtensionEnabled() && ContactUtils.isExtension(remoteNumber)) {
			// in isolated extension mode, use phone numbers taken from extensions
			final IContactsManager contactsManager = ((IContactsManager) serviceManager.getManager("contacts"));
			// Looks the number up in the account's isolated-mode extension list; only the first
			// match and its first phone number are used, otherwise the extension number stays as
			// the remote number.
			final List<ExtensionsModel.Extension> extensionByNumber = contactsManager.getExtensionByNumber(remoteNumber, true, contactsManager.getExtensionsForAccount(true));
			if (!extensionByNumber.isEmpty()) {
				final List<String> phoneNumbers = extensionByNumber.get(0).getPhoneNumbers();
				if (!phoneNumbers.isEmpty()) {
					remoteNumber = phoneNumbers.get(0);
				}
			}
		}
		callASLModel.setRemoteNumber(remoteNumber);
		callASLModel.setRemoteName(callWebModel.getRemoteName());
		callASLModel.setLocalNumber(callWebModel.getLocalNumber());
		callASLModel.setMediaRecordings(callWebModel.getMediaRecordings());

		// End is start plus the duration in seconds, converted to millis: a 90 second call
		// starting at t ends at t + 90000, and with an unparsed start it is just 90000.
		callASLModel.setCallEnd(callStart + TimeUnit.SECONDS.toMillis(callWebModel.getDuration()));

		// Without a current account the model built so far is discarded and null is returned.
		AccountModel currentAccount = ((IAccountManager)serviceManager.getManager("account")).getCurrentAccount();
		if (currentAccount == null) {
			return null;
		}

		//set login name
		callASLModel.setLoginName(currentAccount.getLogin());
		return callASLModel;
	}


}
