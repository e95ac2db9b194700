/*
 * Callback through which BranchIOHelper delivers received Branch params, possibly null.
 */
package com.dortevik.mobile.utilities.branch;

public interface BranchHelperListener {
	void onBranchParamsReceived(final BranchRefParams refParams);
}
