/*
 * onCreateView inflates the shared cheque layout, hides its answer part and the data block, and
 * wires two buttons. The inquiry button checks for a 16-character id, shows a loading state and
 * submits a high-priority task. That task calls inquire off the main thread and posts either
 * showCheque or an error message back to it. The camera button goes through
 * requestCameraPermission, and a successful scan fills the id field through onActivityResult. The
 * view fields are set only in onCreateView, so every later callback relies on it having run first.
 * inquire and requestCameraPermission are the hooks a subclass overrides.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.BarcodeScannerActivity;
import com.ellevio.mobilebanksina.adapter.SayyadChequeAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.DeleteCallback;
import com.ellevio.mobilebanksina.model.SayyadCheque;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

/**
 * Inquiry of a Sayyad cheque by its receiver: the 16-digit id is typed or scanned, and the
 * cheque's data and holders are shown, as on AcceptRejectFragment without the answer part.
 * ChequeTransferInquiryFragment is the same screen for the transfer inquiry.
 */
public class ChequeReceiverInquiryFragment extends BaseTabFragment {
    private SinaEditTextView chequeIdInput;
    private SinaButton inquiryButton;
    private View dataLayout;
    /**
     * Kept so that showCheque can look up the data views after onCreateView has returned.
     */
    private View rootView;

    /**
     * Runs on a background thread.
     */
    protected SayyadCheque inquire(String chequeId) throws ConnectionException {
        // The click handler calls this from the background task, so an override must not touch
        // views.
        return BankService.getInstance(getActivity()).inquireSayyadCheque(chequeId);
    }

    /**
     * Overridable, so a subclass can send the camera request through its own permission helper.
     */
    protected void requestCameraPermission() {
        ChequeReceiverPermissions.requestCameraPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The super call runs first. Then the result is handed to ChequeReceiverPermissions
        // together with this fragment.
        ChequeReceiverPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    public void onCameraPermissionGranted() {
        // onActivityResult does not check request code 0. It acts on any RESULT_OK result.
        startActivityForResult(new Intent(getActivity(), BarcodeScannerActivity.class), 0);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void onCameraPermissionDenied() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, Toast.LENGTH_LONG);
    }

    public void onCameraPermissionNeverAskAgain() {
        AppUtils.showPermissionDenied(getActivity());
    }

    /**
     * A scan only fills the id; the user still taps inquiry.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, with any request code. The SCAN_RESULT extra goes through
        // AppUtils.extractIdCode before it is shown.
        if (resultCode == Activity.RESULT_OK) {
            chequeIdInput.setText(AppUtils.extractIdCode(data.getStringExtra("SCAN_RESULT")));
        }
    }

    private void showCheque(SayyadCheque cheque) {
        // This makes the data visible again after the click handler hid it, and puts the button's
        // icon back in place of the loading state.
        dataLayout.setVisibility(View.VISIBLE);
        inquiryButton.showIcon();
        ((SinaTextView) rootView.findViewById(R.id.amount)).setText(AppUtils.formatAmount(cheque.getAmount()) + " " + getString(R.string.rial));
        ((SinaTextView) rootView.findViewById(R.id.date)).setText(AppUtils.formatDate(cheque.getDueDate().getYear(),
                cheque.getDueDate().getMonth(), cheque.getDueDate().getDay()));
        ((SinaTextView) rootView.findViewById(R.id.comment)).setText(cheque.getDescription());
        ((SinaTextView) rootView.findViewById(R.id.serial_id)).setText(cheque.getSerialNumber());
        ((SinaTextView) rootView.findViewById(R.id.series_number_id)).setText(cheque.getSeriesNumber());
        ((SinaTextView) rootView.findViewById(R.id.status)).setText(cheque.getChequeStatus() != null ? cheque.getChequeStatus().toString() : "");
        ((SinaTextView) rootView.findViewById(R.id.type)).setText(cheque.getChequeType() != null ? cheque.getChequeType().toString() : "");
        ((SinaTextView) rootView.findViewById(R.id.personal_type)).setText(cheque.getPersonalityType() != null ? cheque.getPersonalityType().toString() : "");
        ((SinaTextView) rootView.findViewById(R.id.sheba)).setText(cheque.getSourceIban());
        RecyclerView holderList = (RecyclerView) rootView.findViewById(R.id.holder_list);
        // A new layout manager and adapter are set on each inquiry, so the list shows only this
        // cheque's holders.
        holderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Holders are only shown here, so removing one does nothing.
        holderList.setAdapter(new SayyadChequeAdapter(getContext(), R.layout.row_sayad_cheque_holder, cheque.getHolders(), false,
                new DeleteCallback() {
                    @Override
                    public void onDelete(int position) {
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sayyad_cheque_accept_or_reject, container, false);
        // The shared layout's answer part belongs to the accept-or-reject screen.
        rootView.findViewById(R.id.accept_or_reject).setVisibility(View.GONE);
        // The comment box and the add-destination button also belong only to the answer flow.
        rootView.findViewById(R.id.edt_comment).setVisibility(View.GONE);
        rootView.findViewById(R.id.btn_add_destination).setVisibility(View.GONE);
        dataLayout = rootView.findViewById(R.id.data_layout);
        // Stays hidden until a successful inquiry fills it.
        dataLayout.setVisibility(View.GONE);

        chequeIdInput = (SinaEditTextView) rootView.findViewById(R.id.cheque_id);
        chequeIdInput.setIcon(R.drawable.billid);
        chequeIdInput.setHint(getString(R.string.sayyad_cheque_id));
        chequeIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The 16 here matches the exact length that the click handler requires.
        chequeIdInput.setMax(16);

        inquiryButton = (SinaButton) rootView.findViewById(R.id.inquiry_cheque);
        inquiryButton.setText(getString(R.string.inquity_cheque));
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a disabled button start no request.
                if (!inquiryButton.isEnabled())
                    return;
                // For example, a 15-digit id only sets the error and sends nothing. An id of
                // exactly 16 characters goes on.
                if (chequeIdInput.getText().length() != 16) {
                    chequeIdInput.setError(getString(R.string.invalid_sayyad_cheque_id));
                    return;
                }
                // The old data is hidden first, so a failed inquiry leaves no earlier cheque on
                // screen.
                dataLayout.setVisibility(View.GONE);
                inquiryButton.showLoadingKeepText();
                // The id is read once on the main thread and captured, so the background task
                // never reads the view.
                final String chequeId = chequeIdInput.getText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // Only ConnectionException is caught here. Both outcomes are posted to
                            // the main thread because they update views.
                            final SayyadCheque cheque = inquire(chequeId);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    showCheque(cheque);
                                }
                            });
                        } catch (final ConnectionException ex) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the button returns to its icon and the data block
                                    // stays hidden.
                                    AppUtils.logException(ex);
                                    AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                    inquiryButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });

        rootView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the overridable hook, so a subclass's camera button uses that subclass's
                // permission helper.
                requestCameraPermission();
            }
        });

        // Back goes to the Sayyad cheque menu.
        registerScreen(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new SayyadChequeMenuFragment(), getString(R.string.card_services_tab22));
            }
        });

        return rootView;
    }
}
