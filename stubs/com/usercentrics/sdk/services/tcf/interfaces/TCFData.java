// Stand-in for com.usercentrics.sdk.services.tcf.interfaces.TCFData (Usercentrics, AAR only).
package com.usercentrics.sdk.services.tcf.interfaces;

public class TCFData {
	private final String tcString;

	public TCFData(String tcString) {
		this.tcString = tcString;
	}

	public String getTcString() {
		return tcString;
	}
}
