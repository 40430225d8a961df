package com.ellevio.mobilebanksina.fragment;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.SayyadCheque;

/**
 * Inquiry of a Sayyad cheque before it is transferred: the receiver inquiry screen, asking the
 * bank for the cheque as the transfer screen does, with its own camera permission request.
 */
public final class ChequeTransferInquiryFragment extends ChequeReceiverInquiryFragment {

    @Override
    protected SayyadCheque inquire(String chequeId) throws ConnectionException {
        return BankService.getInstance(getActivity()).inquireSayyadCheque(chequeId);
    }

    @Override
    protected void requestCameraPermission() {
        ChequeTransferPermissions.requestCameraPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ChequeTransferPermissions.handlePermissionResult(this, requestCode, grantResults);
    }
}
