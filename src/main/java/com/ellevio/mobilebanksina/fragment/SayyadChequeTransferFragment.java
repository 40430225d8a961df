/*
 * Lets the user look up a cheque by its 16-digit id, typed or scanned with the camera, shows the
 * returned details and holders, collects receivers through a dialog plus a transfer comment and a
 * reason, then hands everything to ChequeTransferPreviewFragment as Bundle arguments. onCreateView
 * binds every view and wires the handlers, so it must run before anything else here. The inquiry
 * button calls inquireCheque, which works off the main thread and returns to showCheque on the
 * main thread. showCheque fills the fields that the submit handler later reads. Transaction
 * reasons arrive the same way through loadReasons and setReasons. The camera button goes through
 * SayyadChequeTransferPermissions to openBarcodeScanner, and the scanned id comes back in
 * onActivityResult.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.BarcodeScannerActivity;
import com.ellevio.mobilebanksina.adapter.ReasonAdapter;
import com.ellevio.mobilebanksina.adapter.SayyadChequeAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.listener.DeleteCallback;
import com.ellevio.mobilebanksina.model.RtgsAndAchReasonBean;
import com.ellevio.mobilebanksina.model.SayyadCheque;
import com.ellevio.mobilebanksina.model.SayyadChequeHolder;
import com.ellevio.mobilebanksina.model.SayyadPersonalityType;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two lists of the same row type. The holder list is read-only and is rebuilt on each
 * successful inquiry; the receiver list is edited by the user.
 */
public class SayyadChequeTransferFragment extends BaseTabFragment {

    private SinaEditTextView chequeIdInput;
    private SinaEditTextView commentInput;
    private SinaTextView amountText;
    private SinaTextView dateText;
    private SinaTextView commentText;
    private SinaButton inquiryButton;
    private SinaButton addReceiverButton;
    private SinaButton submitButton;
    private RecyclerView holderList;
    private RecyclerView receiverList;
    private RelativeLayout dataLayout;
    /**
     * Stays null until the first successful inquiry; the submit handler uses that null to tell
     * that no cheque has been looked up yet.
     */
    private SayyadChequeAdapter holderAdapter;
    /**
     * Created once in onCreateView over the receivers list, with a delete callback that removes
     * rows.
     */
    private SayyadChequeAdapter receiverAdapter;
    private SinaTextView receiversEmptyText;
    private SinaTextView holdersEmptyText;
    /**
     * amount, dueDate and description are written only by showCheque and read only when building
     * the preview arguments.
     */
    private String amount;
    private String dueDate;
    private String description;
    private SinaTextView serialNumberView;
    /**
     * Passed to receiverAdapter at creation; the code then adds and removes receivers through
     * receiverAdapter.getHolders() rather than through this field directly.
     */
    List<SayyadChequeHolder> receivers = new ArrayList<>();
    /**
     * These cheque fields start as empty strings and are overwritten by showCheque, so the preview
     * gets the values of the last cheque shown.
     */
    private String serialNumber = "";
    private String seriesNumber = "";
    private String status = "";
    private String type = "";
    private String personalType = "";
    private String sheba = "";
    /**
     * Set only after a successful inquiry, so the preview gets the id that was actually looked up,
     * even if the input field was edited afterwards.
     */
    private String inquiredChequeId = "";
    private SinaTextView seriesNumberView;
    private SinaTextView statusView;
    private SinaTextView typeView;
    private SinaTextView personalTypeView;
    private SinaTextView shebaView;
    private ImageView cameraButton;
    private SinaSpinnerView reasonSpinner;


    /**
     * Runs on the main thread. It copies each value of the inquired cheque both into its view and
     * into the matching field, so the submit handler can read the fields without touching the
     * views.
     */
    private void showCheque(SayyadCheque cheque) {
        dataLayout.setVisibility(View.VISIBLE);
        // Ends the loading state that the inquiry click started with showLoadingKeepText.
        inquiryButton.showIcon();
        amountText.setText(AppUtils.formatAmount(cheque.getAmount()) + " ریال ");
        amount = cheque.getAmount();
        // Only the formatted date string is kept, and that string is what goes into the preview
        // arguments.
        dueDate = AppUtils.formatDate(cheque.getDueDate().getYear(), cheque.getDueDate().getMonth(), cheque.getDueDate().getDay());
        dateText.setText(dueDate);
        commentText.setText(cheque.getDescription());
        description = cheque.getDescription();
        serialNumberView.setText(cheque.getSerialNumber());
        serialNumber = cheque.getSerialNumber();
        seriesNumberView.setText(cheque.getSeriesNumber());
        seriesNumber = cheque.getSeriesNumber();
        // Status, type and personality are set only when present. Otherwise the view and field
        // are cleared, so nothing from an earlier cheque remains.
        if (cheque.getChequeStatus() != null) {
            statusView.setText(cheque.getChequeStatus().toString());
            status = cheque.getChequeStatus().toString();
        } else {
            statusView.setText("");
            status = "";
        }
        if (cheque.getChequeType() != null) {
            typeView.setText(cheque.getChequeType().toString());
            type = cheque.getChequeType().toString();
        } else {
            typeView.setText("");
            type = "";
        }
        if (cheque.getPersonalityType() != null) {
            personalTypeView.setText(cheque.getPersonalityType().toString());
            personalType = cheque.getPersonalityType().toString();
        } else {
            personalTypeView.setText("");
            personalType = "";
        }
        shebaView.setText(cheque.getSourceIban());
        sheba = cheque.getSourceIban();
        // A new adapter is built on each call, so the holders of an earlier cheque are replaced,
        // not appended. Its delete callback does nothing, so holder rows cannot be removed here.
        holderAdapter = new SayyadChequeAdapter(getContext(), R.layout.row_sayad_cheque_holder, cheque.getHolders(), false, new DeleteCallback() {
            @Override
            public void onDelete(int pos) {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end lays the rows out from the bottom of the list.
        layoutManager.setStackFromEnd(true);
        holderList.setLayoutManager(layoutManager);
        holderList.setAdapter(holderAdapter);
        // Has to come after the adapter is assigned, because it reads holderAdapter.getHolders().
        updateHoldersVisibility();
    }


    /**
     * Runs the network inquiry on a high-priority background task and posts either outcome back to
     * the main thread, because both paths touch views.
     */
    private void inquireCheque(final String sayadId) {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    final SayyadCheque cheque = BankService.getInstance(getActivity()).inquireSayyadCheque(sayadId);
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                public void run() {
                                    // The id is recorded before showCheque, so both are set
                                    // together on the main thread.
                                    inquiredChequeId = sayadId;
                                    showCheque(cheque);
                                }
                            }
                    );
                } catch (final ConnectionException e) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logException(e);
                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                            inquiryButton.showIcon();
                        }
                    });
                }
            }
        });
    }

    /**
     * matches() needs the whole text to fit the pattern, so one rejected character anywhere makes
     * the comment invalid.
     */
    private boolean isCommentValid(CharSequence source) {
        return AppUtils.getValidationPattern(11).matcher(source).matches();
    }

    /**
     * Same whole-text check as isCommentValid, but with a different pattern, used for the receiver
     * name in the dialog.
     */
    private boolean isNameValid(CharSequence source) {
        return AppUtils.getValidationPattern(10).matcher(source).matches();
    }

    private void updateReceiversVisibility() {
        // INVISIBLE rather than GONE keeps the space of the hidden view, so the layout does not
        // jump when the first receiver is added or the last one removed.
        if (receiverAdapter.getHolders().size() <= 0) {
            receiversEmptyText.setVisibility(View.VISIBLE);
            receiverList.setVisibility(View.INVISIBLE);
        } else {
            receiversEmptyText.setVisibility(View.INVISIBLE);
            receiverList.setVisibility(View.VISIBLE);
        }
    }

    private void updateHoldersVisibility() {
        // Same switch as for receivers; it is called only after showCheque has created
        // holderAdapter.
        if (holderAdapter.getHolders().size() <= 0) {
            holdersEmptyText.setVisibility(View.VISIBLE);
            holderList.setVisibility(View.INVISIBLE);
        } else {
            holdersEmptyText.setVisibility(View.INVISIBLE);
            holderList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached from SayyadChequeTransferPermissions, either at once or after the camera permission
     * is granted. The result comes back to onActivityResult.
     */
    public void openBarcodeScanner() {
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

    }

    /**
     * Called on the main thread with the reasons from loadReasons. Selecting item 0 makes the
     * first reason the default, so the submit check for a missing selection passes once reasons
     * are loaded.
     */
    public void setReasons(ArrayList<RtgsAndAchReasonBean> reasons) {
        AppUtils.logDebug("setReasons2");
        ReasonAdapter reasonAdapter = new ReasonAdapter(getActivity(), R.layout.row_spinner, reasons);
        reasonSpinner.setAdapter(reasonAdapter);
        reasonSpinner.setSelection(0);
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    public void showPermissionSettings() {
        AppUtils.showPermissionDenied(getActivity());
    }

    /**
     * Called once from onCreateView, and again from the submit handler when no reason is selected.
     */
    public void loadReasons() {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                try {
                    final ArrayList<RtgsAndAchReasonBean> reasons = BankService.getInstance(getActivity()).getTransactionReasons();
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                public void run() {
                                    setReasons(reasons);
                                }
                            }
                    );
                } catch (ConnectionException e) {
                    final ConnectionException finalE = e;
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logException(finalE);
                            AppUtils.showMessage(getActivity(), finalE.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only resultCode is checked. A successful scan only fills the id field through
        // AppUtils.extractIdCode; the user still has to press the inquiry button.
        if (resultCode == Activity.RESULT_OK) {
            String result = AppUtils.extractIdCode(intent.getStringExtra("SCAN_RESULT"));
            chequeIdInput.setText(result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sayyad_cheque_transfer, container, false);

        chequeIdInput = (SinaEditTextView) view.findViewById(R.id.cheque_id);
        commentInput = (SinaEditTextView) view.findViewById(R.id.edt_comment);
        amountText = (SinaTextView) view.findViewById(R.id.amount);
        dateText = (SinaTextView) view.findViewById(R.id.date);
        commentText = (SinaTextView) view.findViewById(R.id.comment);
        inquiryButton = (SinaButton) view.findViewById(R.id.inquiry_cheque);
        addReceiverButton = (SinaButton) view.findViewById(R.id.btn_add_destination);
        submitButton = (SinaButton) view.findViewById(R.id.submit);
        holderList = (RecyclerView) view.findViewById(R.id.holder_list);
        receiverList = (RecyclerView) view.findViewById(R.id.destination_list);
        dataLayout = (RelativeLayout) view.findViewById(R.id.data_layout);
        receiversEmptyText = (SinaTextView) view.findViewById(R.id.receivers_list_not_data);
        holdersEmptyText = (SinaTextView) view.findViewById(R.id.holders_list_not_data);
        serialNumberView = (SinaTextView) view.findViewById(R.id.serial_id);
        seriesNumberView = (SinaTextView) view.findViewById(R.id.series_number_id);
        statusView = (SinaTextView) view.findViewById(R.id.status);
        typeView = (SinaTextView) view.findViewById(R.id.type);
        personalTypeView = (SinaTextView) view.findViewById(R.id.personal_type);
        shebaView = (SinaTextView) view.findViewById(R.id.sheba);
        cameraButton = (ImageView) view.findViewById(R.id.camera);
        reasonSpinner = (SinaSpinnerView) view.findViewById(R.id.transaction_reason_spinner);

        reasonSpinner.setText(getString(R.string.transactionReasonTransfer));
        reasonSpinner.setIcon(R.drawable.shaba_payid);
        reasonSpinner.setIconWithContext(getContext(), R.color.iconColor1);

        // Reasons load in the background, so the spinner stays empty until setReasons runs.
        loadReasons();

        // Both empty-list texts start hidden. updateReceiversVisibility sets the receiver one at
        // the end of this method, and the holder one waits for the first inquiry.
        receiversEmptyText.setVisibility(View.INVISIBLE);
        holdersEmptyText.setVisibility(View.INVISIBLE);
        chequeIdInput.setIcon(R.drawable.billid);
        chequeIdInput.setHint(getString(R.string.sayyad_cheque_id));
        // The 16-character limit and numeric input match the exact-length check in the inquiry
        // handler.
        chequeIdInput.setMax(16);
        chequeIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        commentInput.setIcon(R.drawable.letter);
        commentInput.setHint(getString(R.string.comment2));
        commentInput.setMax(150);
        commentInput.getEditText().addTextChangedListener(new TextWatcher() {
            private int insertStart;
            private int insertCount;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records where the last change started and how many characters it inserted, so
                // afterTextChanged can remove just that insertion.
                insertStart = start;
                insertCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {

                // If the text fails the pattern, only the just inserted text is removed and the
                // cursor is put back where the insertion began. For example, if "!" were the only
                // character the pattern rejects, typing "!" into "abcd" after "ab" leaves "abcd".
                if (!isCommentValid(s) && commentInput.getEditText() != null) {
                    // Pure deletions report a count of 0, so deleting never triggers removal, even
                    // if the remaining text still fails the pattern.
                    if (insertCount > 0) {
                        // This delete fires the watcher again as a deletion with count 0, so the
                        // check does not loop.
                        s.delete(insertStart, insertStart + insertCount);
                        commentInput.getEditText().setSelection(insertStart);
                    }
                }
            }
        });
        inquiryButton.setText(getString(R.string.inquity_cheque));
        // The button starts without icon or progress; the inquiry flow switches it to loading and
        // back to its icon.
        inquiryButton.hideIconAndProgress();
        addReceiverButton.setText(getString(R.string.add_new_receiver));
        addReceiverButton.setIcon(R.drawable.ic_add);
        submitButton.setText(getString(R.string.preview_show));
        // Each check sets an error or shows a message and returns, so only the first failing rule
        // is reported. For example, the four-letter comment "abcd" stops at the five-character
        // minimum before the receiver list is checked.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!submitButton.isEnabled()) {
                    return;
                }
                if (commentInput.getText().length() <= 0) {
                    commentInput.setError(getString(R.string.error_empty));
                    return;
                }
                if (commentInput.getText().length() < 5) {
                    commentInput.setError(getString(R.string.error_min_lengh_five));
                    return;
                }
                // At least one receiver is needed; the receivers added through the dialog are the
                // only source.
                if (receiverAdapter.getHolders().size() <= 0) {
                    AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination_list), 1);
                    return;
                }
                // A null holderAdapter means no inquiry has succeeded yet, so the error goes on
                // the cheque id field.
                if (holderAdapter == null) {
                    chequeIdInput.setError(getString(R.string.inquity_cheque));
                    return;
                }
                // With no reason selected, the reasons are fetched again and this tap ends; the
                // user has to submit again once they arrive.
                if (reasonSpinner.getSelectedItem() == null) {
                    loadReasons();
                    return;
                }
                ChequeTransferPreviewFragment previewFragment = new ChequeTransferPreviewFragment();
                Bundle arguments = new Bundle();
                arguments.putString("amount", amount);
                // The value comes from inquiredChequeId, not from the current text of the input
                // field.
                arguments.putString("sayad_id", inquiredChequeId);
                arguments.putString("date", dueDate);
                arguments.putString("description", description);
                arguments.putString("transfer_description", commentInput.getText());
                arguments.putString("chequeSerialText", serialNumber);
                arguments.putString("chequeSeriesText", seriesNumber);
                arguments.putString("chequeStatusText", status);
                arguments.putString("chequeTypeText", type);
                arguments.putString("personalTypeText", personalType);
                arguments.putString("chequeShebaText", sheba);

                // The cast holds because setReasons installs a ReasonAdapter over
                // RtgsAndAchReasonBean items.
                String name = ((RtgsAndAchReasonBean) reasonSpinner.getSelectedItem()).getName();
                String title = ((RtgsAndAchReasonBean) reasonSpinner.getSelectedItem()).getTitle();
                arguments.putString("transactionReasonName", name);
                arguments.putString("transactionReasonTitle", title);

                // These casts need getHolders() to return an ArrayList whose elements are
                // Parcelable; otherwise a ClassCastException is thrown here or when the Bundle is
                // written.
                arguments.putParcelableArrayList("holder_list", (ArrayList<? extends Parcelable>) holderAdapter.getHolders());
                arguments.putParcelableArrayList("receivers_list", (ArrayList<? extends Parcelable>) receiverAdapter.getHolders());
                previewFragment.setArguments(arguments);
                showFragment(previewFragment, getString(R.string.sayyad_cheque_transfer_preview));
            }
        });
        // Cheque details stay hidden until an inquiry succeeds.
        dataLayout.setVisibility(View.GONE);
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inquiryButton.isEnabled()) {
                    return;
                }
                // An empty field gets its own message; any other length but 16 gets the length
                // error. For example, 15 digits gives error_less_than_16.
                if (chequeIdInput.getText().length() <= 0) {
                    chequeIdInput.setError(getString(R.string.error_empty));
                    return;
                }
                if (chequeIdInput.getText().length() != 16) {
                    chequeIdInput.setError(getString(R.string.error_less_than_16));
                    return;
                }
                // Old details are hidden before the new request, so a failed inquiry leaves
                // nothing visible from an earlier cheque.
                dataLayout.setVisibility(View.GONE);
                inquiryButton.showLoadingKeepText();
                inquireCheque(chequeIdInput.getText());
            }
        });
        receiverAdapter = new SayyadChequeAdapter(getContext(), R.layout.row_sayad_cheque_holder, receivers, true, new DeleteCallback() {
            @Override
            public void onDelete(int pos) {
                // Removes the row at the given position from the adapter's list, then fixes the
                // empty-text state before refreshing the rows.
                receiverAdapter.getHolders().remove(pos);
                updateReceiversVisibility();
                receiverAdapter.notifyChanged();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setStackFromEnd(true);
        receiverList.setLayoutManager(layoutManager);
        receiverList.setAdapter(receiverAdapter);
        updateReceiversVisibility();
        // Back navigation from this screen goes to SayyadChequeMenuFragment.
        registerScreen(new BackCallback() {
            @Override
            public void doBack() {
                showFragment(new SayyadChequeMenuFragment(), getString(R.string.card_services_tab22));
            }
        });

        // Each tap builds a new dialog; the values typed in it become a SayyadChequeHolder only
        // when the confirm button passes its checks.
        addReceiverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_sayyad_cheque_receiver, true);
                final SinaEditTextView nameInput = (SinaEditTextView) dialog.findViewById(R.id.name);
                final SinaEditTextView idInput = (SinaEditTextView) dialog.findViewById(R.id.id);
                final SinaSpinnerView personalTypeSpinner = (SinaSpinnerView) dialog.findViewById(R.id.real_legal);
                final SinaEditTextView citizensIdInput = (SinaEditTextView) dialog.findViewById(R.id.citizens_id);
                nameInput.setHint(getString(R.string.costumer_name));
                nameInput.setIcon(R.drawable.pfm_name);
                nameInput.setInfoVisible(false);
                nameInput.setMax(50);
                nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                // Same insert-and-remove scheme as the comment watcher, but checked with
                // isNameValid.
                nameInput.getEditText().addTextChangedListener(new TextWatcher() {
                    private int insertStart;
                    private int insertCount;
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        insertStart = start;
                        insertCount = count;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        if (!isNameValid(s) && nameInput.getEditText() != null) {
                            if (insertCount > 0) {
                                s.delete(insertStart, insertStart + insertCount);
                                nameInput.getEditText().setSelection(insertStart);
                            }
                        }
                    }

                });

                idInput.setIcon(R.drawable.cheque_number);
                idInput.setInfoVisible(false);
                // No length limit is set here; onItemSelected sets it to 10 or 12 once a
                // personality type is chosen.
                idInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                citizensIdInput.setHint(getString(R.string.citizens_id));
                citizensIdInput.setIcon(R.drawable.cheque_number);
                citizensIdInput.setInfoVisible(false);
                citizensIdInput.setMax(12);
                citizensIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                personalTypeSpinner.setIcon(R.drawable.pfm_type);
                personalTypeSpinner.setText(getString(R.string.personal_type));
                personalTypeSpinner.setTextVisible(false);
                // A one-element array lets the anonymous listener store the chosen type in a local
                // that must be final; the confirm handler reads it.
                final SayyadPersonalityType[] personalityHolder = new SayyadPersonalityType[1];
                ArrayList<String> list = new ArrayList<>();
                // The list order gives the spinner positions: 0 is ACTUAL and 1 is LEGAL, which
                // onItemSelected relies on.
                list.add(SayyadPersonalityType.ACTUAL.toString());
                list.add(SayyadPersonalityType.LEGAL.toString());
                StringSpinnerAdapter personalTypeAdapter = new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, list);
                personalTypeSpinner.setAdapter(personalTypeAdapter);
                personalTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                        // Any change of type clears the id, because a national code and a legal id
                        // have different lengths, 10 and 12 characters.
                        if (position == 0) {
                            personalityHolder[0] = SayyadPersonalityType.ACTUAL;
                            idInput.setHint(getString(R.string.national_code));
                            idInput.setText("");
                            idInput.setMax(10);
                        } else {
                            personalityHolder[0] = SayyadPersonalityType.LEGAL;
                            idInput.setHint(getString(R.string.legal_id));
                            idInput.setText("");
                            idInput.setMax(12);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                final SinaButton button = (SinaButton) dialog.findViewById(R.id.confirm);
                button.setIcon(R.drawable.confirm);
                button.setText(getString(R.string.confirm));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Name and id must be non-empty; the national-code check applies only to
                        // ACTUAL. A LEGAL id is only checked for being non-empty, and the citizens
                        // id is not checked at all.
                        if (nameInput.getText().length() <= 0) {
                            nameInput.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (idInput.getText().length() <= 0) {
                            idInput.setError(getString(R.string.error_empty));
                            return;
                        }
                        if (personalityHolder[0] == SayyadPersonalityType.ACTUAL && !AppUtils.isNationalCodeValid(idInput.getText())) {
                            idInput.setError(getString(R.string.error_national_code));
                            return;
                        }
                        SayyadChequeHolder holder = new SayyadChequeHolder(
                                nameInput.getText(),
                                idInput.getText(),
                                personalityHolder[0],
                                citizensIdInput.getText()
                        );
                        // After an add the list has at least one item, so the branch below always
                        // shows the list; it repeats updateReceiversVisibility inline.
                        receiverAdapter.getHolders().add(holder);
                        if (receiverAdapter.getHolders().size() <= 0) {
                            receiversEmptyText.setVisibility(View.VISIBLE);
                            receiverList.setVisibility(View.INVISIBLE);
                        } else {
                            receiversEmptyText.setVisibility(View.INVISIBLE);
                            receiverList.setVisibility(View.VISIBLE);
                        }
                        receiverAdapter.notifyChanged();
                        dialog.dismiss();

                    }
                });
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The helper either opens the scanner at once or asks for the camera permission.
                SayyadChequeTransferPermissions.requestCamera(SayyadChequeTransferFragment.this);
            }
        });
        hideActionMenuIcons();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission result to the helper, which acts only on its own request code.
        SayyadChequeTransferPermissions.onCameraPermissionResult(this, requestCode, grantResults);
    }

}
