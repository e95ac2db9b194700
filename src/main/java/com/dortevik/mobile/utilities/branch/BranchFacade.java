/*
 * Lets a subclass start a Branch session request and report the result through the listener stored
 * here, so callers need not depend on the SDK directly.
 */
package com.dortevik.mobile.utilities.branch;

import android.app.Activity;
import android.net.Uri;

abstract class BranchFacade {
	private BranchFacadeListener mListener;

	void setListener(BranchFacadeListener listener) {
		mListener = listener;
	}

	BranchFacadeListener getListener() {
		return mListener;
	}

	abstract void requestBranchParams(Uri uri, Activity activity);

	interface BranchFacadeListener {
		void onBranchParamsReceived(BranchRefParams refParams, boolean hasError);
	}
}
