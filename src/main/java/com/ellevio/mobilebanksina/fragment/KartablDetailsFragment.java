/*
 * Shows one request, fetched by its id, and lets the user pick an action from a spinner and
 * confirm it. onCreateView finds the views and reads the id from the arguments. loadDetails
 * fetches the details on a background task, and bindDetails fills the text views, sorts the users
 * by role and calls showApprovalOptions. showApprovalOptions wires the spinner and the confirm
 * button through setupApproval or setupExecution. The spinner listeners write approveSelected or
 * executeSelected, and the confirm click reads that flag, kartablId and the comment when it sends
 * its request on a background task. Each network result is posted back to the main thread before
 * any view is touched.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.KartablUserAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.IndexCallback;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.KarpooshehReceiver;
import com.ellevio.mobilebanksina.model.KartablDetails;
import com.ellevio.mobilebanksina.model.KartablUser;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KartablDetailsFragment extends BaseTabFragment {

    private CircularProgress progressBar;
    private SinaTextView titleText, idText, descriptionText, lastStatusChangeText, creationDateText, expirationDateText, destinationNameTitle;
    private SinaTextView sourceDepositText, sourceDescriptionText, destinationDepositText, destinationNameText, destinationAmountText, destinationDepositTitle;
    /**
     * Read from the "kartablId" argument in onCreateView, and sent to the server by both confirm
     * handlers; it stays null if the fragment was created without arguments.
     */
    private String kartablId;
    private RecyclerView userList;
    private LinearLayoutManager layoutManager;
    private KartablUserAdapter userAdapter;
    private RelativeLayout approvalLayout;
    private SinaSpinnerView approvalTypeSpinner;
    private SinaEditTextView commentEdit;
    private SinaButton confirmButton;
    /**
     * Replaced in bindDetails by a fixed-size list backed by the server's array, so it can be
     * sorted in place but not grown or shrunk.
     */
    private List<KartablUser> users = new ArrayList<>();
    /**
     * Written by the spinner listeners and read by the confirm handlers when their request task
     * runs; both start false until an item is selected.
     */
    private boolean approveSelected = false, executeSelected = false;

    /**
     * Orders users by the declaration order of their role enum, and a negative result puts o1
     * first. Ordinals are small non-negative ints, so the subtraction cannot overflow.
     */
    private static int compareByRole(KartablUser o1, KartablUser o2) {
        return o1.getRole().ordinal() - o2.getRole().ordinal();
    }

    /**
     * Fills the spinner with two entries, index 0 and index 1. The confirm button then sends an
     * approval request whose approve flag is true only when index 0 is selected.
     */
    private void setupApproval() {
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.kartabl_approval_type_approve));
        items.add(getString(R.string.kartabl_approval_type_deny));
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, items);
        approvalTypeSpinner.setAdapter(adapter);
        approvalTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long event) {
                String selectedItemText = (String) adapterView.getItemAtPosition(pos);
                CGataTTS.getInstance().speak(selectedItemText);
                // Index 0 is the first entry added above; any other index sends false.
                approveSelected = pos == 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Makes the first entry the one shown by default; approveSelected itself is only changed
        // by the listener.
        approvalTypeSpinner.setSelection(0);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on a disabled button sends nothing.
                if (!confirmButton.isEnabled()) {
                    return;
                }
                // The button stays in its loading state until the result or the error is posted
                // back, where showIcon restores it.
                confirmButton.showLoadingKeepText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // Runs on the background task, so the comment text is whatever the
                            // field holds when the request is sent.
                            final List response = BankService.getInstance(getActivity()).approveKartabl(kartablId, approveSelected, commentEdit.getText().toString());
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    confirmButton.showIcon();
                                    // A null response is treated as a failure and shown as a
                                    // generic error message, while a non-null list fills the
                                    // report dialog.
                                    if (response != null) {
                                        final Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_karpoosheh, true);
                                        AppUtils.setupSayyadLogDialogAlt(getActivity(), reportDialog, response, new IndexCallback() {
                                            @Override
                                            public void onIndexSelected(int index) {
                                                // Any choice in the report dialog leaves this screen
                                                // for KarpooshehTabFragment.
                                                showFragment(new KarpooshehTabFragment(), getString(R.string.karpoosheh));

                                            }
                                        });
                                        reportDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                                // Back dismisses the dialog and leaves for
                                                // KarpooshehTabFragment. Returning true for every
                                                // key, back included, marks each key event as
                                                // handled by this listener.
                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    AppUtils.dismissDialog(getActivity());
                                                    showFragment(new KarpooshehTabFragment(), getString(R.string.karpoosheh));
                                                }
                                                return true;
                                            }
                                        });
                                    } else {
                                        AppUtils.showMessage(getActivity(), getString(R.string.error_karpooshe_detail), Toast.LENGTH_LONG);
                                    }
                                }
                            });
                        } catch (final ConnectionException e) {
                            // On a connection failure the exception message is shown and the
                            // button is restored, so the user can press confirm again.
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    confirmButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the approval layout when the details are approvable or executable. When both hold,
     * setupExecution runs second and replaces the spinner adapter, the item listener and the click
     * listener set by setupApproval, so the execute path is the one left wired. When neither
     * holds, this method changes nothing.
     */
    private void showApprovalOptions(KartablDetails details) {
        if (details.isApprovable()) {
            approvalLayout.setVisibility(View.VISIBLE);
            setupApproval();
        }
        if (details.isExecutable()) {
            approvalLayout.setVisibility(View.VISIBLE);
            setupExecution(details);
        }
    }

    /**
     * Shows the progress bar and fetches the details for id on a high-priority background task.
     * Back on the main thread it hides the bar and then either binds the details or shows the
     * connection error message.
     */
    private void loadDetails(final String id) {
        progressBar.setVisibility(View.VISIBLE);

        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    final KartablDetails details = BankService.getInstance(getActivity()).getKartablDetails(id);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            bindDetails(details);
                        }
                    });
                } catch (final ConnectionException e) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the common fields first; the switch then overwrites or adds fields by service name,
     * and a service name without a case keeps only the common fields. showApprovalOptions is
     * called last, so the spinner and the button are wired only once details have arrived.
     */
    private void bindDetails(final KartablDetails details) {
        progressBar.setVisibility(View.GONE);
        AppUtils.logDebug("kartabl_details 3 = " + details.getStatus().toString());
        // The title is the service name followed by the status in parentheses, for example
        // NORMAL_TRANSFER(X) for a status whose toString is X.
        titleText.setText(details.getServiceName().toString() + "(" + details.getStatus().toString() + ")");
        idText.setText(details.getKartablId());
        descriptionText.setText(details.getDescription());
        creationDateText.setText(details.getCreationDate().getDate());
        lastStatusChangeText.setText(details.getLastStatusChangeDate().getDate());
        expirationDateText.setText(details.getExpirationDate().getDate());
        sourceDepositText.setText(details.getServiceDetail().getSourceDepositNumber());
        sourceDescriptionText.setText(details.getServiceDetail().getSourceComment());
        // The users are sorted by role before a new adapter is built for them, so the list shows
        // roles in enum declaration order.
        users = Arrays.asList(details.getKartablUserBeans());
        Collections.sort(users, (o1, o2) -> KartablDetailsFragment.compareByRole(o1, o2));
        userAdapter = new KartablUserAdapter(users, getContext());
        userList.setAdapter(userAdapter);
        userAdapter.notifyDataSetChanged();
        // The first two cases overwrite the source deposit and source description set above.
        switch (details.getServiceName()) {
            case ISSUE_SAYAD_CHEQUE:
                sourceDepositText.setText(details.getSourceDeposit());
                sourceDescriptionText.setText(details.getServiceDetail().getDescription());
                destinationDepositTitle.setText("شناسه صیاد چک : ");
                destinationDepositText.setText(details.getServiceDetail().getSayadId());
                destinationNameTitle.setText("گیرندگان : ");
                StringBuilder receivers = new StringBuilder();
                // Each receiver becomes one line of the form name - national id, so two receivers
                // give two lines, each ending in a newline.
                for (KarpooshehReceiver receiver : details.getServiceDetail().getReceivers()) {
                    receivers.append(receiver.getName()).append(" - ").append(receiver.getNationalId()).append("\n");
                }
                destinationNameText.setText(receivers);
                // The amount is formatted by AppUtils.formatAmount and followed by a fixed
                // currency label.
                destinationAmountText.setText(AppUtils.formatAmount(details.getServiceDetail().getAmount()) + " ریال ");

                break;
            case NORMAL_TRANSFER:
                sourceDepositText.setText(details.getSourceDeposit());
                destinationDepositText.setText(details.getServiceDetail().getDestinationDeposit());
                destinationAmountText.setText(AppUtils.formatAmount(details.getServiceDetail().getAmount()) + " ریال ");
                // The owner name of the destination deposit needs a second request. It is fetched
                // on its own background task and set on the main thread once it arrives, and until
                // then the name field keeps its previous text.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            final String name = BankService.getInstance(getActivity()).getDepositOwnerName(details.getServiceDetail().getDestinationDeposit());
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    destinationNameText.setText(name);
                                }
                            });
                        } catch (ConnectionException e) {
                            // A failed lookup is only logged: no message is shown and the name
                            // stays as it was.
                            AppUtils.logException(e);
                        }
                    }
                });
                break;
            // This case reads the destination data from the nested transaction object rather than
            // from the service detail's own fields.
            case ACH_NORMAL_TRANSFER:
                destinationDepositTitle.setText("شماره شبا : ");
                destinationDepositText.setText(details.getServiceDetail().getTransaction().getIbanNumber());
                destinationNameText.setText(details.getServiceDetail().getTransaction().getOwnerName());
                destinationAmountText.setText(AppUtils.formatAmount(details.getServiceDetail().getTransaction().getAmount()) + " ریال ");
                break;
            case RTGS_TRANSFER:
                destinationDepositTitle.setText("شماره شبا : ");
                destinationDepositText.setText(details.getServiceDetail().getDestinationIbanNumber());
                destinationNameText.setText(details.getServiceDetail().getReceiver().getName() + " " + details.getServiceDetail().getReceiver().getFamily());
                // Unlike the other cases, the amount comes from the details object itself, not
                // from its service detail.
                destinationAmountText.setText(AppUtils.formatAmount(details.getAmount()) + " ریال ");
                break;
        }
        String destinationDeposit = details.getServiceDetail().getDestinationDeposit();


        // Runs last, so the approval controls appear only for details that have been bound.
        showApprovalOptions(details);
    }

    /**
     * Builds the spinner from the flags on details: execute is added when executable and cancel
     * when cancellable, so an executable request that is not cancellable offers one entry. The
     * confirm button then sends an execute request carrying executeSelected.
     */
    private void setupExecution(final KartablDetails details) {
        final List<String> actions = new ArrayList<>();
        if (details.isExecutable()) {
            actions.add(getString(R.string.kartabl_approval_type_execute));
        }
        if (details.isCancellable()) {
            actions.add(getString(R.string.kartabl_approval_type_cancel));
        }
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, actions);
        approvalTypeSpinner.setAdapter(adapter);
        approvalTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long event) {
                String selectedItemText = (String) adapterView.getItemAtPosition(pos);
                CGataTTS.getInstance().speak(selectedItemText);
                // Execute, when offered, is always at index 0
                executeSelected = details.isExecutable() && pos == 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Makes the first entry the one shown by default.
        approvalTypeSpinner.setSelection(0);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirmButton.isEnabled()) {
                    return;
                }
                confirmButton.showLoadingKeepText();
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // Sends kartablId, the comment as it reads at this moment and the
                            // execute flag; the returned list drives the same report dialog as the
                            // approval path.
                            final List list = BankService.getInstance(getActivity()).executeKartabl(kartablId, commentEdit.getText().toString(), executeSelected);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    confirmButton.showIcon();
                                    // A null list shows the generic error. A non-null list opens
                                    // the report dialog, where both a choice and the back key go
                                    // to KarpooshehTabFragment.
                                    if (list != null) {
                                        final Dialog reportDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report_karpoosheh, true);
                                        AppUtils.setupSayyadLogDialogAlt(getActivity(), reportDialog, list, new IndexCallback() {
                                            @Override
                                            public void onIndexSelected(int index) {
                                                showFragment(new KarpooshehTabFragment(), getString(R.string.karpoosheh));

                                            }
                                        });
                                        reportDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    AppUtils.dismissDialog(getActivity());
                                                    showFragment(new KarpooshehTabFragment(), getString(R.string.karpoosheh));
                                                }
                                                return true;
                                            }
                                        });
                                    } else {
                                        AppUtils.showMessage(getActivity(), getString(R.string.error_karpooshe_detail), Toast.LENGTH_LONG);
                                    }
                                }
                            });
                        } catch (final ConnectionException e) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                                    confirmButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });
    }


    /**
     * Finds and styles the views and gives the user list its layout manager. Loading starts only
     * when arguments were passed, and the registered back callback returns to
     * KarpooshehTabFragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_karpoosheh_details, container, false);
        progressBar = (CircularProgress) view.findViewById(R.id.kpProgressbar);
        titleText = (SinaTextView) view.findViewById(R.id.title);
        idText = (SinaTextView) view.findViewById(R.id.id_text);
        descriptionText = (SinaTextView) view.findViewById(R.id.description);
        lastStatusChangeText = (SinaTextView) view.findViewById(R.id.last_status_change_date);
        creationDateText = (SinaTextView) view.findViewById(R.id.creation_date);
        expirationDateText = (SinaTextView) view.findViewById(R.id.expiration_date);
        sourceDepositText = (SinaTextView) view.findViewById(R.id.source_deposit);
        sourceDescriptionText = (SinaTextView) view.findViewById(R.id.source_description);
        destinationDepositText = (SinaTextView) view.findViewById(R.id.destination_deposit);
        destinationNameText = (SinaTextView) view.findViewById(R.id.destination_name);
        destinationAmountText = (SinaTextView) view.findViewById(R.id.destination_amount);
        userList = (RecyclerView) view.findViewById(R.id.kartabl_user_list);
        approvalLayout = (RelativeLayout) view.findViewById(R.id.approval_layout);
        commentEdit = (SinaEditTextView) view.findViewById(R.id.edt_comment);
        confirmButton = (SinaButton) view.findViewById(R.id.confirm_Button);
        destinationDepositTitle = (SinaTextView) view.findViewById(R.id.destination_deposit_title);
        destinationNameTitle = (SinaTextView) view.findViewById(R.id.destination_name_title);
        approvalTypeSpinner = (SinaSpinnerView) view.findViewById(R.id.approval_type);
        approvalTypeSpinner.setIcon(R.drawable.pfm_type);
        approvalTypeSpinner.setTextVisible(false);
        approvalTypeSpinner.setIconWithContext(getContext(), R.color.iconColorMain);
        commentEdit.setIcon(R.drawable.letter);
        commentEdit.setHint(getString(R.string.note));
        commentEdit.applyIconStyle(getContext(), R.color.iconColorMain);
        confirmButton.showText();
        confirmButton.setText(getString(R.string.confirm));
        confirmButton.hideIconAndProgress();
        layoutManager = new LinearLayoutManager(getContext());
        userList.setLayoutManager(layoutManager);
        // Without arguments kartablId stays null and no details are loaded, so the approval
        // controls are never wired.
        if (getArguments() != null) {
            kartablId = getArguments().getString("kartablId");
            loadDetails(kartablId);
        }
        registerScreen(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new KarpooshehTabFragment(), getString(R.string.karpoosheh));
            }
        });

        return view;
    }
}
