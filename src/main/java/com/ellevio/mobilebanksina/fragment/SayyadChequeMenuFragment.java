/*
 * Shows the customer's national code, name and customer number above five buttons, and each button
 * opens one cheque screen through showFragment with a title taken from resources. The header is
 * filled in two stages. onCreateView first sets the name from secure preferences and the number
 * from BankService. A background task then fetches the brief details and, on the main thread,
 * overwrites all three views with the first entry it gets. The three view fields are shared
 * between onCreateView and that task.
 */
package com.ellevio.mobilebanksina.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.CustomerBriefDetail;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public final class SayyadChequeMenuFragment extends BaseTabFragment {
    /**
     * These three views are assigned in onCreateView before loadCustomerDetails starts, because
     * the main-thread runnable writes to them.
     */
    private SinaTextView nationalCodeView;
    private SinaTextView customerNameView;
    private SinaTextView customerNumberView;

    private void loadCustomerDetails() {
        // The network call runs on a high-priority background task, and the views are only touched
        // inside Tasks.runOnMainThread.
        Tasks.submitHigh(new PriorityTask() {
            public void run() {
                try {
                    final CustomerBriefDetail briefDetail = BankService.getInstance(getActivity()).getCustomerBriefDetail();
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        public void run() {
                            // When the detail array is empty, the name and number written in
                            // onCreateView stay as they are, and the national code keeps its
                            // layout default.
                            if (briefDetail.getCustomerBriefDetailInfoBeans().length > 0) {
                                nationalCodeView.setText(briefDetail.getCustomerBriefDetailInfoBeans()[0].getSsn());
                                customerNameView.setText(briefDetail.getCustomerBriefDetailInfoBeans()[0].getName());
                                customerNumberView.setText(briefDetail.getCustomerBriefDetailInfoBeans()[0].getCif());
                            }
                        }
                    });
                } catch (final ConnectionException exception) {
                    // A connection failure is only logged, so the header silently keeps whatever
                    // onCreateView wrote.
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        public void run() {
                            AppUtils.logError(exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * This is registered through setScreenListener, and it ends the whole host activity rather
     * than just this fragment.
     */
    private void closeScreen() {
        getActivity().finish();
    }

    /**
     * The View parameter is unused. It is there so the method matches the click-listener signature
     * and can be passed as this::openReceiverInquiry.
     */
    private void openReceiverInquiry(View v) {
        showFragment(new ChequeReceiverInquiryFragment(), getString(R.string.cheque_receiver_inquiry));
    }

    private void openTransferInquiry(View v) {
        showFragment(new ChequeTransferInquiryFragment(), getString(R.string.cheque_transfer_inquiry));
    }

    private void openChequeAcceptReject(View v) {
        showFragment(new AcceptRejectFragment(), getString(R.string.sayyad_cheque_accept_or_reject));
    }

    private void openChequeTransfer(View v) {
        showFragment(new SayyadChequeTransferFragment(), getString(R.string.cheque_transfer));
    }

    private void openChequeRecord(View v) {
        showFragment(new SayyadChequeRecordFragment(), getString(R.string.cheque_record));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sayyad_cheque, container, false);
        hideBar();

        customerNameView = view.findViewById(R.id.customer_name);
        customerNumberView = view.findViewById(R.id.customer_number);
        nationalCodeView = view.findViewById(R.id.national_code);

        // The empty default means an empty name is shown when nothing is stored under
        // CUSTOMER_NAME.
        String customerName = HamrahBankSinaApplication.getInstance().getSecurePreferences().getString("CUSTOMER_NAME", "");
        customerNameView.setText(customerName);

        // Any exception from the customer-number lookup is logged and skipped, so the buttons
        // below are still set up and the background load still runs.
        try {
            String customerNumber = BankService.getInstance(getActivity()).getCustomerNumber();
            customerNumberView.setText(customerNumber);
        } catch (Exception e) {
            AppUtils.logError(e);
        }

        // This starts only after all three text views are bound, because the task's main-thread
        // callback writes to them.
        loadCustomerDetails();

        SinaButton chequeRecordButton = view.findViewById(R.id.cheque_record);
        chequeRecordButton.setText(getString(R.string.cheque_record));
        chequeRecordButton.hideIconAndProgress();
        // Each button gets its label, hides its icon and progress indicator, and takes a method
        // reference that opens the matching fragment.
        chequeRecordButton.setOnClickListener(this::openChequeRecord);

        SinaButton chequeTransferButton = view.findViewById(R.id.cheque_transfer);
        chequeTransferButton.setText(getString(R.string.cheque_transfer));
        chequeTransferButton.hideIconAndProgress();
        chequeTransferButton.setOnClickListener(this::openChequeTransfer);

        SinaButton chequeConfirmButton = view.findViewById(R.id.cheque_confirm);
        chequeConfirmButton.setText(getString(R.string.cheque_confirm));
        chequeConfirmButton.hideIconAndProgress();
        chequeConfirmButton.setOnClickListener(this::openChequeAcceptReject);

        SinaButton chequeTransferInquiryButton = view.findViewById(R.id.cheque_transfer_inquiry);
        chequeTransferInquiryButton.setText(getString(R.string.cheque_transfer_inquiry));
        chequeTransferInquiryButton.hideIconAndProgress();
        chequeTransferInquiryButton.setOnClickListener(this::openTransferInquiry);

        SinaButton chequeReceiverInquiryButton = view.findViewById(R.id.cheque_receiver_inquiry);
        chequeReceiverInquiryButton.setText(getString(R.string.cheque_receiver_inquiry));
        chequeReceiverInquiryButton.hideIconAndProgress();
        chequeReceiverInquiryButton.setOnClickListener(this::openReceiverInquiry);

        setScreenListener(this::closeScreen);

        return view;
    }
}
