/*
 * Kinds of service a kartabl item can carry, each shown to users as a Persian label via toString.
 */
package com.ellevio.mobilebanksina.model;

public enum KartablServiceName {
	NORMAL_TRANSFER, AUTO_TRANSFER, ACH_NORMAL_TRANSFER, ACH_AUTO_TRANSFER, ISSUE_SAYAD_CHEQUE, RTGS_TRANSFER;

	/**
	 * Only toString changes; name() and valueOf still use the identifiers, so parsing and
	 * persistence by name are unaffected.
	 */
	@Override
	public String toString() {
		switch ( this ) {
			case NORMAL_TRANSFER:
				return "انتقال وجه عادی";
			case AUTO_TRANSFER:
				return "انتقال وجه مستمر";
			case ACH_NORMAL_TRANSFER:
				return "انتقال وجه پایا";
			case ACH_AUTO_TRANSFER:
				return "انتقال وجه مستمر پایا";
			case RTGS_TRANSFER:
				return "انتقال وجه ساتنا";
			case ISSUE_SAYAD_CHEQUE:
				return "ثبت چک صیادی";
		}
		// Every constant has a case above, yet Java still needs a return after the switch
		// statement. A constant added later without its own case would display as the empty
		// string.
		return "";
	}
}
