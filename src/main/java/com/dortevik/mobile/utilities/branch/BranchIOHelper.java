/*
 * Receives Branch referral params through a BranchFacade, saves them in the "preference" manager
 * and forwards them to a BranchHelperListener. create wires in a BranchFacadeImpl, and the
 * constructor registers this helper as the facade's listener, so requestBranchParams leads back to
 * onBranchParamsReceived. The static methods read, clear and track the stored values and a
 * first-session flag in the same preference store. That flag reads true until a successful
 * response or resetFirstSession writes false.
 */
package com.dortevik.mobile.utilities.branch;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager;

/**
 * a wrapper class for the Branch.IO manager
 */
public class BranchIOHelper implements BranchFacade.BranchFacadeListener {
	private static final String KEY_COMPANY_NUMBER = "company_number";
	private static final String KEY_EXTENSION = "extension";
	private static final String KEY_CELLULAR_NUMBER = "cellular_number";
	private static final String KEY_IS_FIRST_SESSION = "first_session";

	private BranchFacade mBranchFacade;
	private BranchHelperListener mListener;

	public static BranchIOHelper create(BranchHelperListener listener) {
        return new BranchIOHelper(new BranchFacadeImpl(), listener);
    }

	/**
	 * Package-private so another BranchFacade can be supplied; registering this instance as its
	 * listener routes the facade's result back here.
	 */
	BranchIOHelper(BranchFacade branchFacade, BranchHelperListener listener) {
		mBranchFacade = branchFacade;
		mBranchFacade.setListener(this);
		mListener = listener;
	}

	public void requestBranchParams(final Uri data, final Activity activity) {
		mBranchFacade.requestBranchParams(data, activity);
	}

	public static boolean isFirstSession() {
		IPreferenceManager preferenceManager = (IPreferenceManager)ServiceManager.getInstance().getManager("preference");
		return preferenceManager.getBoolean(KEY_IS_FIRST_SESSION, true);
	}

	public static void resetFirstSession() {
		IPreferenceManager preferenceManager = (IPreferenceManager)ServiceManager.getInstance().getManager("preference");
		preferenceManager.putBoolean(KEY_IS_FIRST_SESSION, false);
	}

	@Override
	public void onBranchParamsReceived(BranchRefParams refParams, boolean hasError) {
		// On error nothing is stored and the first-session flag is left as is; a successful
		// session with null params still clears the flag.
		if (!hasError) {
			IPreferenceManager preferenceManager = (IPreferenceManager)ServiceManager.getInstance().getManager("preference");
			if (refParams != null) {
				preferenceManager.startBatchMode();
				preferenceManager.putString(KEY_COMPANY_NUMBER, refParams.getCompanyNumber());
				preferenceManager.putString(KEY_EXTENSION, refParams.getExtension());
				preferenceManager.putString(KEY_CELLULAR_NUMBER, refParams.getCellularNumber());
				preferenceManager.endBatchMode();
			}
			preferenceManager.putBoolean(KEY_IS_FIRST_SESSION, false);
		}
		if (mListener != null) {
			// The listener is told in every case, with null when the session failed or no link was
			// clicked.
			mListener.onBranchParamsReceived(refParams);
		}
	}

	public static void invalidateBranchParams() {
		IPreferenceManager preferenceManager = (IPreferenceManager)ServiceManager.getInstance().getManager("preference");
		preferenceManager.startBatchMode();
		preferenceManager.removeKey(KEY_COMPANY_NUMBER);
		preferenceManager.removeKey(KEY_EXTENSION);
		preferenceManager.removeKey(KEY_CELLULAR_NUMBER);
		preferenceManager.endBatchMode();
	}

	public static BranchRefParams getLatestBranchParams() {
		IPreferenceManager preferenceManager = (IPreferenceManager)ServiceManager.getInstance().getManager("preference");
		String companyNumber = preferenceManager.getString(KEY_COMPANY_NUMBER, "");
		BranchRefParams refParams = null;
		// An empty or missing company number means nothing stored, so null is returned; after
		// invalidateBranchParams, for example, this yields null.
		if (!TextUtils.isEmpty(companyNumber)) {
			String extension = preferenceManager.getString(KEY_EXTENSION, "");
			String cellularNumber = preferenceManager.getString(KEY_CELLULAR_NUMBER, "");
			refParams = new BranchRefParams(companyNumber, extension, cellularNumber);
		}
		return refParams;
	}


}
