/*
 * Forwards navigation and title calls from bill inquiry pages to their host. Each method casts
 * getActivity() to BillInquiryActivity, so the fragment must be attached to that activity or the
 * cast throws.
 */
package com.ellevio.mobilebanksina.fragment;

import android.support.v4.app.Fragment;

import com.ellevio.mobilebanksina.activity.BillInquiryActivity;
import com.ellevio.mobilebanksina.listener.BackCallback;

public abstract class BillInquiryBaseFragment extends Fragment {
	public void goBack() {
		((BillInquiryActivity) getActivity()).hideMenuButtons();
	}

	public void openFragment(Fragment fragment, String tag) {
		((BillInquiryActivity) getActivity()).showFragment(fragment, tag);
	}

	public void handleResult(BackCallback listener) {
		((BillInquiryActivity) getActivity()).setBackHandler(listener);
	}

	public void showMessage(String message) {
		((BillInquiryActivity) getActivity()).setSubtitle(message);
	}
}
