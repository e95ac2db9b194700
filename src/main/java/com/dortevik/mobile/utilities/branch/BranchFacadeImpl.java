/*
 * Starts a Branch session for an incoming URI and converts the session's referring parameters into
 * a BranchRefParams. It hands that object, with an error flag, to the listener registered on the
 * base class.
 */
package com.dortevik.mobile.utilities.branch;

import android.app.Activity;
import android.net.Uri;

import com.dortevik.android.asl.utils.ASLog;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

class BranchFacadeImpl extends BranchFacade implements Branch.BranchReferralInitListener {
	private static final String CLICKED_BRANCH_LINK = "+clicked_branch_link";
	private static final String KEY_COMPANY_NUMBER = "company_number";
	private static final String KEY_EXTENSION = "extension";
	private static final String KEY_CELLULAR_NUMBER = "cellular_number";

	@Override
	void requestBranchParams(Uri uri, Activity activity) {
		// This object is passed as the init listener, so the SDK's answer arrives later in
		// onInitFinished rather than being returned here.
		Branch.getInstance().initSession(this, uri, activity);
	}

	@Override
	public void onInitFinished(JSONObject referringParams, BranchError error) {
		// params are only taken from a successful session opened via a clicked Branch link
		BranchRefParams refParams = null;
		if (error == null) {
			ASLog.d("Incoming Branch.IO params: " + referringParams);
			if (referringParams != null) {
				// optBoolean yields false when the key is absent, so a plain app launch gives null
				// params; missing string keys become empty strings.
				if (referringParams.optBoolean(CLICKED_BRANCH_LINK)) {
					String company = referringParams.optString(KEY_COMPANY_NUMBER);
					String extension = referringParams.optString(KEY_EXTENSION);
					String phoneNumber = referringParams.optString(KEY_CELLULAR_NUMBER);
					refParams = new BranchRefParams(company, extension, phoneNumber);
				}
			}
		}
		BranchFacadeListener listener = getListener();
		if (listener != null) {
			// The listener is called on error too, then with null params and hasError true.
			listener.onBranchParamsReceived(refParams, error != null);
		}
	}
}
