/*
 * Holds the company number, extension and cellular number from a Branch link, readable only
 * through getters and constructible only within this package.
 */
package com.dortevik.mobile.utilities.branch;

public class BranchRefParams {
	private String mCompanyNumber;
	private String mExtension;
	private String mCellularNumber;

	BranchRefParams(String company, String extension, String cellularNumber) {
		mCompanyNumber = company;
		mExtension = extension;
		mCellularNumber = cellularNumber;
	}

	public String getCompanyNumber() {
		return mCompanyNumber;
	}

	public String getExtension() {
		return mExtension;
	}

	public String getCellularNumber() {
		return mCellularNumber;
	}
}
