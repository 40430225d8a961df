/*
 * Builds a Sayyad cheque record request. The user fills in a 16-character cheque id, either typed
 * or scanned, plus an amount, a deadline from a Persian date picker, an optional description, a
 * transaction reason loaded from BankService and a list of receivers added through a dialog. The
 * receiver list is shared: the dialog's confirm button adds to it and the adapter's delete
 * callback removes from it. Both then call notifyDataSetChanged. onPreviewClick validates the form
 * in a fixed order and passes the values to ChequeRecordPreviewFragment in a Bundle. onCreateView
 * must run first, because every handler uses the views it binds.
 */
package com.ellevio.mobilebanksina.fragment;

import android.text.InputType;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.activity.BarcodeScannerActivity;
import com.ellevio.mobilebanksina.adapter.ReasonAdapter;
import com.ellevio.mobilebanksina.adapter.SayyadChequeAdapter;
import com.ellevio.mobilebanksina.adapter.StringSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.DeleteCallback;
import com.ellevio.mobilebanksina.model.RtgsAndAchReasonBean;
import com.ellevio.mobilebanksina.model.SayyadChequeHolder;
import com.ellevio.mobilebanksina.model.SayyadPersonalityType;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaShabaFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.calendar.DatePickerDialog;

import java.util.ArrayList;
import java.util.List;

public final class SayyadChequeRecordFragment extends BaseTabFragment {
    private SinaEditTextView chequeIdInput;
    private SinaEditTextView amountInput;
    private SinaEditTextView deadlineInput;
    private SinaEditTextView descriptionInput;
    private SinaShabaFavoriteEditTextView shabaInput;
    private RecyclerView receiversList;
    private ImageView cameraButton;
    /**
     * selectedDate is created in onCreateView and changed in place when a date is chosen, so the
     * picker reopens on the last date picked.
     */
    private PersianDate selectedDate;
    private SinaSpinnerView reasonSpinner;
    /**
     * This list is handed to SayyadChequeAdapter when the adapter is built, and the add and delete
     * paths change it through receiversAdapter.getHolders().
     */
    List<SayyadChequeHolder> receivers = new ArrayList<>();
    private SayyadChequeAdapter receiversAdapter;

    /**
     * True only when the whole text matches AppUtils.getValidationPattern(11), not just a prefix.
     */
    private boolean matchesDigits11(CharSequence s) {
        return AppUtils.getValidationPattern(11).matcher(s).matches();
    }

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The current selectedDate is passed in as the picker's starting date.
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    getActivity(), selectedDate, new DatePickerDialog.DatePickerCallback() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onDateSelected(Dialog dialog, PersianDate persianDate) {
                    dialog.dismiss();
                    // The fields are copied into the existing selectedDate object rather than
                    // replacing the reference, so the object handed to later pickers stays
                    // current.
                    selectedDate.setDate(persianDate.getYear(), persianDate.getMonth(), persianDate.getDay());
                    // The deadline field shows only the formatted text, and onPreviewClick reads
                    // that text rather than selectedDate.
                    deadlineInput.setText(persianDate.getFormattedDate());
                }
            }, getString(R.string.date));
            // The dialog is only shown while the activity is alive and not finishing. A tap that
            // arrives during teardown then does nothing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                datePickerDialog.show();
            }
        }
    };


    /**
     * Checks run in order, and the first failure shows its error and stops. For example, a
     * 15-character id fails the length check before the amount is even looked at. The view
     * parameter is unused and only lets this act as a click-listener reference.
     */
    private void onPreviewClick(View view) {
        if (chequeIdInput.getText().length() == 0) {
            chequeIdInput.setError(getString(R.string.error_empty));
        } else if (chequeIdInput.getText().length() != 16) {
            chequeIdInput.setError(getString(R.string.invalid_sayyad_cheque_id));
        } else if (amountInput.getText().length() == 0) {
            amountInput.setError(getString(R.string.error_empty));
        } else if (deadlineInput.getText().length() == 0) {
            deadlineInput.setError(getString(R.string.error_empty));
        } else if (descriptionInput.getText().length() != 0
                && descriptionInput.getText().length() < 5) {
            descriptionInput.setError(getString(R.string.error_min_lengh_five));
        } else if (receiversAdapter.getHolders().size() <= 0) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_empty_destination_list), 1);
        } else if (reasonSpinner.getSelectedItem() == null) {
            AppUtils.showMessageRes(getActivity(), R.string.error_empty, 1);
        } else {
            ChequeRecordPreviewFragment chequeTransferPreviewFragment = new ChequeRecordPreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ChequeId", chequeIdInput.getText());
            bundle.putString("Amount", amountInput.getText());
            bundle.putString("Date", deadlineInput.getText());
            bundle.putString("Description", descriptionInput.getText());
            String name = ((RtgsAndAchReasonBean) reasonSpinner.getSelectedItem()).getName();
            String title = ((RtgsAndAchReasonBean) reasonSpinner.getSelectedItem()).getTitle();
            bundle.putString("transactionReasonName", name);
            bundle.putString("transactionReasonTitle", title);
            // The cast needs the adapter's holder list to be an ArrayList, and the receivers field
            // is created as one.
            bundle.putParcelableArrayList("List", (ArrayList<SayyadChequeHolder>) receiversAdapter.getHolders());
            chequeTransferPreviewFragment.setArguments(bundle);
            showFragment(chequeTransferPreviewFragment, getString(R.string.record_preview));
        }
    }

    /**
     * True only when the whole text matches AppUtils.getValidationPattern(10), not just a prefix.
     */
    private boolean matchesDigits10(CharSequence s) {
        return AppUtils.getValidationPattern(10).matcher(s).matches();
    }

    private void onAddReceiverClick(View view) {
        showAddReceiverDialog();
    }

    /**
     * Builds the add-receiver dialog. The spinner position decides which id field is shown and
     * checked, and confirm appends a new SayyadChequeHolder to the adapter list.
     */
    private void showAddReceiverDialog() {
        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_add_sayyad_cheque_receiver, true);
        SinaEditTextView nameView = dialog.findViewById(R.id.name);
        SinaEditTextView idView = dialog.findViewById(R.id.id);
        SinaSpinnerView realLegalSpinner = dialog.findViewById(R.id.real_legal);
        SinaEditTextView citizensIdView = dialog.findViewById(R.id.citizens_id);

        nameView.setHint(getString(R.string.costumer_name));
        nameView.setIcon(R.drawable.pfm_name);
        nameView.setInfoVisible(false);
        nameView.setMax(50);
        nameView.setInputType(InputType.TYPE_CLASS_TEXT);

        nameView.getEditText().addTextChangedListener(new TextWatcher() {
            // onTextChanged records where text was inserted and how long it was, so
            // afterTextChanged can remove exactly that part. For example, pasting 3 characters at
            // position 4 gives start 4 and count 3, so positions 4 to 6 are removed and the cursor
            // goes back to 4.
            private int insertStart;
            private int insertCount;
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                insertStart = start;
                insertCount = count;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            // Only the just inserted text is removed, wherever it was typed or pasted. The cursor
            // is then put back where the insertion began.
            public void afterTextChanged(Editable s) {
                // drop the just inserted text when the text no longer matches the allowed pattern
                if (!matchesDigits10(s) && nameView.getEditText() != null && insertCount > 0) {
                    s.delete(insertStart, insertStart + insertCount);
                    nameView.getEditText().setSelection(insertStart);
                }
            }
        });

        idView.setIcon(R.drawable.cheque_number);
        idView.setInfoVisible(false);
        idView.setInputType(InputType.TYPE_CLASS_NUMBER);

        citizensIdView.setHint(getString(R.string.citizens_id));
        citizensIdView.setIcon(R.drawable.cheque_number);
        citizensIdView.setInfoVisible(false);
        citizensIdView.setMax(12);
        citizensIdView.setInputType(InputType.TYPE_CLASS_NUMBER);

        realLegalSpinner.setIcon(R.drawable.pfm_type);
        realLegalSpinner.setTextVisible(false);
        // A one-element array is used so the anonymous spinner listener can write the chosen type
        // from inside the inner class. The value stays null until that listener runs.
        SayyadPersonalityType[] personalityType = new SayyadPersonalityType[1];
        ArrayList<String> typeItems = new ArrayList<>();
        // The items are added in the order ACTUAL, LEGAL, SPECIAL, and the listener and confirm
        // handler depend on that order through positions 0, 1 and 2.
        typeItems.add(SayyadPersonalityType.ACTUAL.toString());
        typeItems.add(SayyadPersonalityType.LEGAL.toString());
        typeItems.add(SayyadPersonalityType.SPECIAL.toString());
        realLegalSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), R.layout.row_spinner, typeItems));
        realLegalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 == 0) {
                    idView.setVisibility(View.VISIBLE);
                    citizensIdView.setVisibility(View.GONE);
                    personalityType[0] = SayyadPersonalityType.ACTUAL;
                    idView.setHint(getString(R.string.national_code));
                    // Switching type clears the id field and changes its maximum length (10 for
                    // ACTUAL, 12 for LEGAL), so a value typed for one type is not carried into the
                    // other.
                    idView.setText("");
                    idView.setMax(10);
                } else if (arg2 == 1) {
                    idView.setVisibility(View.VISIBLE);
                    citizensIdView.setVisibility(View.GONE);
                    personalityType[0] = SayyadPersonalityType.LEGAL;
                    idView.setHint(getString(R.string.legal_id));
                    idView.setText("");
                    idView.setMax(12);
                } else {
                    idView.setVisibility(View.GONE);
                    citizensIdView.setVisibility(View.VISIBLE);
                    personalityType[0] = SayyadPersonalityType.SPECIAL;
                    citizensIdView.setText("");

                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Position 0 (ACTUAL) is selected first, so the dialog opens with the national-code field
        // showing.
        realLegalSpinner.setSelection(0);

        SinaButton confirmButton = dialog.findViewById(R.id.confirm);
        confirmButton.setIcon(R.drawable.confirm);
        confirmButton.setText(getString(R.string.confirm));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (nameView.getText().length() <= 0) {
                    nameView.setError(getString(R.string.error_empty));
                    return;
                }
                int selectedPosition = realLegalSpinner.getSelectedItemPosition();
                // Positions 0 and 1 require the shared id field, and only ACTUAL also runs the
                // national-code check. Position 2 requires only the citizens id.
                if (selectedPosition == 0 || selectedPosition == 1) {
                    if (idView.getText().length() <= 0) {
                        idView.setError(getString(R.string.error_empty));
                        return;
                    } else if (personalityType[0] == SayyadPersonalityType.ACTUAL && !AppUtils.isNationalCodeValid(idView.getText())) {
                        idView.setError(getString(R.string.error_national_code));
                        return;
                    }
                } else if (citizensIdView.getText().length() <= 0) {
                    citizensIdView.setError(getString(R.string.error_empty));
                    return;
                }
                // Both the id text and the citizens id text are stored whatever type was chosen.
                // The list change is followed by notifyDataSetChanged before the dialog closes.
                receiversAdapter.getHolders().add(new SayyadChequeHolder(
                        nameView.getText(),
                        idView.getText(),
                        personalityType[0],
                        citizensIdView.getText()));
                receiversAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }

    private void openSayyadChequeMenu() {
        showFragment(new SayyadChequeMenuFragment(), getString(R.string.card_services_tab22));
    }


    public void openBarcodeScanner() {
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
        // Request code 0 is passed, but onActivityResult does not look at it.
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void showReasons(ArrayList<RtgsAndAchReasonBean> reasonBeans) {
        AppUtils.logDebug("setReasons2");
        ReasonAdapter adapter = new ReasonAdapter(getActivity(), R.layout.row_spinner, reasonBeans);
        reasonSpinner.setAdapter(adapter);
        // The first reason is preselected, which meets onPreviewClick's non-null check as soon as
        // reasons arrive.
        reasonSpinner.setSelection(0);
    }

    public void showPermissionNeeded() {
        AppUtils.showMessageRes(getActivity(), R.string.permission_needed, 1);
    }

    public void showPermissionDeniedDialog() {
        AppUtils.showPermissionDenied(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves the cheque id as it was. The request
        // code is not checked, so any OK result is treated as a scan.
        if (resultCode == Activity.RESULT_OK) {
            // The raw SCAN_RESULT extra goes through AppUtils.extractIdCode, and the result
            // replaces the whole cheque id text.
            String qrCode = AppUtils.extractIdCode(data.getStringExtra("SCAN_RESULT"));
            chequeIdInput.setText(qrCode);
        }
    }

    /**
     * Fetches the transaction reasons on a high-priority background task, then fills the reason
     * spinner on the main thread. On a ConnectionException it logs the error and shows the
     * message, and the spinner stays empty.
     */
    public void loadReceivers() {
        Tasks.submitHigh(new PriorityTask() {

            public void run() {
                try {
                    final ArrayList<RtgsAndAchReasonBean> reasons = BankService.getInstance(getActivity()).getTransactionReasons();
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        public void run() {
                            showReasons(reasons);
                        }
                    });
                } catch (final ConnectionException exception) {
                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                        public void run() {
                            AppUtils.logError(exception);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                        }
                    });
                }
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sayyad_cheque_record, container, false);
        hideActionMenuIcons();

        // openSayyadChequeMenu is registered as this screen's handler, and it shows the cheque
        // menu fragment.
        registerScreen(this::openSayyadChequeMenu);

        chequeIdInput = view.findViewById(R.id.sayyad_cheque_id);
        amountInput = view.findViewById(R.id.amount);
        deadlineInput = view.findViewById(R.id.deadline);
        descriptionInput = view.findViewById(R.id.description);
        shabaInput = view.findViewById(R.id.shaba);
        // The IBAN input is bound but hidden, and onPreviewClick never reads it.
        shabaInput.setVisibility(View.GONE);
        receiversList = view.findViewById(R.id.listview);
        cameraButton = view.findViewById(R.id.camera);

        chequeIdInput.setIcon(R.drawable.billid);
        chequeIdInput.setHint(getString(R.string.sayyad_cheque_id));
        chequeIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The 16-character maximum here matches the exact-length check in onPreviewClick.
        chequeIdInput.setMax(16);


        amountInput.setIcon(R.drawable.amount);
        amountInput.setHint(getString(R.string.amount));
        amountInput.setupAmountInput();
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHumanReadable(true);

        deadlineInput.setIcon(R.drawable.date);
        deadlineInput.setHint(getString(R.string.date));
        deadlineInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        deadlineInput.setHumanReadable(true);
        // With focus turned off, both the wrapper and its inner EditText open the date picker when
        // tapped, so the date can only be set through the picker.
        deadlineInput.disableFocus();
        deadlineInput.setOnClickListener(dateClickListener);
        deadlineInput.getEditText().setOnClickListener(dateClickListener);
        // This must be set before any tap on the deadline field, because dateClickListener passes
        // it to the picker and calls setDate on it.
        selectedDate = new PersianDate();

        descriptionInput.setIcon(R.drawable.letter);
        descriptionInput.setHint(getString(R.string.comment2));
        descriptionInput.setMax(150);
        descriptionInput.getEditText().addTextChangedListener(new TextWatcher() {
            private int insertStart;
            private int insertCount;
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                insertStart = start;
                insertCount = count;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Only the just inserted text is removed when the text no longer matches
            // matchesDigits11. The cursor is then put back where the insertion began.
            public void afterTextChanged(Editable s) {
                // drop the just inserted text when the text no longer matches the allowed pattern
                if (!matchesDigits11(s)
                        && descriptionInput.getEditText() != null
                        && insertCount > 0) {
                    s.delete(insertStart, insertStart + insertCount);
                    descriptionInput.getEditText().setSelection(insertStart);
                }
            }
        });

        // The spinner is bound before loadReceivers starts, because showReasons writes to it on
        // the main thread.
        reasonSpinner = view.findViewById(R.id.transaction_reason_spinner);
        reasonSpinner.setText(getString(R.string.transactionReasonRecord));
        reasonSpinner.setIcon(R.drawable.shaba_payid);
        reasonSpinner.setIconWithContext(getContext(), R.color.iconColor1);

        loadReceivers();

        receiversAdapter = new SayyadChequeAdapter(getContext(), R.layout.row_sayad_cheque_holder, receivers, true, new DeleteCallback() {
            @Override
            public void onDelete(int position) {
                // The holder at the given adapter position is removed and the list is redrawn, so
                // positions must match the holder list one to one.
                receiversAdapter.getHolders().remove(position);
                receiversAdapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Rows are stacked from the bottom of the list view.
        layoutManager.setStackFromEnd(true);
        receiversList.setLayoutManager(layoutManager);
        receiversList.setAdapter(receiversAdapter);

        SinaButton addNewReceiverButton = view.findViewById(R.id.add_new_receiver);
        addNewReceiverButton.setText(getString(R.string.add_new_receiver));
        addNewReceiverButton.setIcon(R.drawable.ic_add);
        addNewReceiverButton.setOnClickListener(this::onAddReceiverClick);

        SinaButton previewButton = view.findViewById(R.id.preview);
        previewButton.setText(getString(R.string.preview_show));
        previewButton.setOnClickListener(this::onPreviewClick);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The fragment itself is passed to ChequeRecordPermissions, which decides what
                // happens when the camera icon is tapped.
                ChequeRecordPermissions.requestCameraPermission(SayyadChequeRecordFragment.this);
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed on after the superclass has handled it, so ChequeRecordPermissions
        // can react to its own request code.
        ChequeRecordPermissions.handlePermissionResult(SayyadChequeRecordFragment.this, requestCode, grantResults);
    }
}
