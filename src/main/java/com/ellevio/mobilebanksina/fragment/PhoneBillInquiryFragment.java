/*
 * Looks up the debt on a mobile or landline number, shows the two bill amounts returned, and opens
 * the payment screen for whichever one the user picks. onCreateView wires the views; the number is
 * either typed or chosen through the contact picker, which pickContact starts and onActivityResult
 * turns into local 11-digit form. The inquiry button runs two inquiries in a fixed order, the one
 * stored as midTerm and then the one stored as endTerm, each in a task from Tasks.submitHigh with
 * its result handed back through Tasks.runOnMainThread. Amounts, bill ids and pay ids sit in
 * fields shared by all callbacks, and the check boxes choose through midTermSelected which set the
 * pay button sends.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.PayBillActivity;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.BackCallback;
import com.ellevio.mobilebanksina.model.BillNotification;
import com.ellevio.mobilebanksina.model.PhoneBillInquiryResponse;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

public class PhoneBillInquiryFragment extends BillInquiryBaseFragment {
    private SinaButton payButton;
    private SinaTextView midTermText, endTermText;
    private SinaEditTextView mobileInput;
    private SinaButton inquiryButton;
    private SinaButton contactsButton;
    private SinaTextView help2Label;
    private SinaTextView help3Label;
    private RelativeLayout resultLayout;
    private CheckBox midTermCheckBox;
    private CheckBox endTermCheckBox;
    private RelativeLayout midTermLayout;
    private RelativeLayout endTermLayout;
    /**
     * Bill and pay ids for each term, overwritten only by an inquiry that returns a nonzero amount
     * for that term; the pay button reads whichever pair midTermSelected points to when it is
     * tapped.
     */
    private String midTermBillId, endTermBillId, midTermPayId, endTermPayId;
    /**
     * Amounts from the latest inquiry; zero means nothing is owed for that term, and the row and
     * check box listeners then refuse to leave that term selected.
     */
    private long midTermAmount, endTermAmount;
    /**
     * True when the pay button should use the mid-term values, false for end-term; set by the
     * preselection after each inquiry and kept in step with the check boxes by their listeners.
     */
    private boolean midTermSelected = true;
    /**
     * Updates the info line under the number input on every edit, so the user sees which kind of
     * number they are typing before asking for an inquiry.
     */
    private TextWatcher mobileTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String number = editable.toString();
            // Info is cleared first on each edit, so a label from a longer number disappears once
            // fewer than 3 digits remain, e.g. deleting back to "09" leaves the line empty.
            mobileInput.setInfo("");
            if (number.length() >= 3) {
                // show the operator name, or the home phone label when no operator is recognised
                if (!AppUtils.getOperatorName(number).equals("\u0646\u0627\u0645\u0634\u062e\u0635"))
                    mobileInput.setInfo(AppUtils.getOperatorName(number));
                else if (number.startsWith("0"))
                    mobileInput.setInfo(getString(R.string.home_phone));
                else
                    mobileInput.setInfo("");
            }
        }

        // Only afterTextChanged does any work; this callback and onTextChanged are left empty.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Shows the title through showMessage 100 ms later, using a Handler bound to the looper of the
     * calling thread; since onCreateView calls it on the main thread, the message is posted there
     * after the view has been returned.
     */
    private void setTitleDelayed(final String title) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(title);
            }
        }, 100);
    }

    /**
     * Resets the result area to its hidden, empty state after an inquiry finds no debt or fails,
     * so amounts for an earlier number are not left on screen.
     */
    private void clearResult() {
        // Listeners are removed before unchecking: with them attached, unchecking one box would
        // check the other, so both boxes could not end up cleared. A later inquiry that finds a
        // debt attaches them again.
        midTermCheckBox.setOnCheckedChangeListener(null);
        endTermCheckBox.setOnCheckedChangeListener(null);
        midTermText.setText("");
        endTermText.setText("");
        midTermCheckBox.setChecked(false);
        midTermSelected = false;
        endTermCheckBox.setChecked(false);
        midTermSelected = false;
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * Starts the phone-number picker; ContactsPermissionHelper calls this once READ_CONTACTS is
     * held. The chosen row comes back in onActivityResult under request code 1000, which both
     * methods must use alike.
     */
    public void pickContact() {
        Intent pickContact = new Intent(Intent.ACTION_PICK);
        pickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // When no installed app can handle the pick intent, nothing is started and no message is
        // shown.
        if (pickContact.resolveActivity(getActivity().getPackageManager()) != null)
            startActivityForResult(pickContact, 1000);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with request code 1000 and a data Uri is handled; every other
        // result ends after the superclass call.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri contactUri = data.getData();
            // Only the NUMBER column is requested, so the first row of the cursor carries just the
            // picked phone number.
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

            Cursor cursor = getActivity().getContentResolver()
                    .query(contactUri, projection, null, null, null);
            // The finally block closes the cursor on every path, including when reading or
            // normalising the number throws.
            try {
            if (cursor != null && cursor.moveToFirst()) {
                // Retrieve the phone number from the NUMBER column
                int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                // All non-digits are stripped, e.g. "+98 912 345 6789" becomes "989123456789"
                // before the prefix tests below.
                String number = cursor.getString(column).replaceAll("[^\\d]", "");
                // Mobile forms (09 or 989) are tested before the landline prefixes; both groups
                // start with 0 or 98, so this order decides which branch a number takes.
                if (number.startsWith("989") || number.startsWith("09")) {
                    // The 989 country form is made local: "989123456789" becomes "09" +
                    // "123456789" = "09123456789", 11 digits.
                    if (number.startsWith("989"))
                        number = "09" + number.substring(3);

                    // A mobile number that is not exactly 11 digits shows an error and resets the
                    // input to "09" so the rest can be typed by hand.
                    if (number.length() != 11) {
                        AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_LONG);
                        mobileInput.setText("09");
                    } else
                        mobileInput.setText(number);
                } else if (number.startsWith("01") || number.startsWith("02") ||
                        number.startsWith("03") || number.startsWith("04") ||
                        number.startsWith("05") || number.startsWith("06") ||
                        number.startsWith("07") || number.startsWith("08") ||
                        number.startsWith("981") || number.startsWith("982") ||
                        number.startsWith("983") || number.startsWith("984") ||
                        number.startsWith("985") || number.startsWith("986") ||
                        number.startsWith("987") || number.startsWith("988")) {
                    // Landline prefixes 01 to 08 or 981 to 988 land here; the 98 form is made
                    // local, e.g. "982112345678" becomes "0" + "2112345678" = "02112345678".
                    if (number.startsWith("98"))
                        number = "0" + number.substring(2);
                    // A landline of the wrong length shows an error and empties the input; a
                    // number matching neither group leaves the input as it was.
                    if (number.length() != 11) {
                        AppUtils.showMessageRes(getActivity(), R.string.error_phone_num, Toast.LENGTH_LONG);
                        mobileInput.setText("");
                    } else
                        mobileInput.setText(number);
                }
            }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Builds the screen: finds the views, sets icons, texts and the input limits, hangs the click
     * listeners and registers the back callback. The result area starts hidden and is shown only
     * after an inquiry finds a debt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inquiry_phone, container, false);
        setTitleDelayed(getString(R.string.card_services_phone_bill));
        mobileInput = (SinaEditTextView) v.findViewById(R.id.mobile);
        inquiryButton = (SinaButton) v.findViewById(R.id.button);
        contactsButton = (SinaButton) v.findViewById(R.id.contacts);
        resultLayout = (RelativeLayout) v.findViewById(R.id.result);
        midTermCheckBox = (CheckBox) v.findViewById(R.id.imageView17);
        endTermCheckBox = (CheckBox) v.findViewById(R.id.imageView18);
        payButton = (SinaButton) v.findViewById(R.id.payment);
        midTermText = (SinaTextView) v.findViewById(R.id.midTerm);
        endTermText = (SinaTextView) v.findViewById(R.id.endTerm);
        // Tapping either whole row selects its term; the row listeners are only attached once a
        // result with a debt is shown.
        midTermLayout = v.findViewById(R.id.midTermLayout);
        endTermLayout = v.findViewById(R.id.endTermLayout);
        resultLayout.setVisibility(View.GONE);
        payButton.setText(getString(R.string.pay));
        payButton.setIcon(R.drawable.confirm);
        mobileInput.setIcon(R.drawable.mobile);
        mobileInput.setHint(getString(R.string.mobile_number_or_phone_number));
        // The input is limited to 11 characters, the length the inquiry button and the contact
        // picker both require.
        mobileInput.setMax(11);
        mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The watcher goes on the inner EditText so the info label follows each change, whether
        // typed or set by onActivityResult.
        mobileInput.getEditText().addTextChangedListener(mobileTextWatcher);
        inquiryButton.setIcon(R.drawable.card);
        inquiryButton.setText(getString(R.string.inquiry));
        help2Label = (SinaTextView) v.findViewById(R.id.help2);
        // Each help text ends with a sample pattern led by U+202A, the left-to-right embedding
        // mark, so the digits and asterisks keep their order even next to right-to-left text.
        String help2String = getString(R.string.inquiry_phone_help2) + "\u202a021********";
        help2Label.setText(help2String);
        help3Label = (SinaTextView) v.findViewById(R.id.help3);
        String help3String = getString(R.string.inquiry_phone_help3) + "\u202a09*********";
        help3Label.setText(help3String);
        contactsButton.hideIconAndProgress();
        contactsButton.setText(getString(R.string.contacts));
        contactsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through the permission check, which either calls pickContact at once or
                // requests READ_CONTACTS with code 12.
                ContactsPermissionHelper.requestContacts(PhoneBillInquiryFragment.this);
            }
        });
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A tap while the button reports itself disabled starts no inquiry.
            	if (!inquiryButton.isEnabled())
            		return;
                final String mobile = mobileInput.getText();
                // A number is accepted only if it starts with 0 and has at least 11 characters,
                // e.g. "09123456789"; "9123456789" fails both tests and shows the error instead.
                if (mobile.length() < 11 || (!mobile.startsWith("0"))) {
                    mobileInput.setError(getString(R.string.error_mobile_or_phone_num));
                } else {
                    // A 09 prefix selects the mobile task below, any other 0 number the landline
                    // task; the two differ only in the second argument passed to inquirePhoneBill.
                    final boolean isMobile = mobile.startsWith("09");
                    // The button stays in its loading state through both inquiries; showIcon is
                    // called only once the second answers or either one throws.
                    inquiryButton.showLoadingKeepText();
                    // Each task runs a chain: the mid-term inquiry in a submitted task, its fields
                    // stored on the main thread, then a new task for the end-term inquiry whose
                    // result drives the display.
                    Tasks.submitHigh(isMobile ? new PriorityTask() {
                        @Override
                        public void run() {
                            try {
                                // Blocking call made inside the submitted task, with true as the
                                // second argument for a mobile number and the third argument true
                                // for the result kept as midTerm.
                                final PhoneBillInquiryResponse midTerm = BankService.getInstance(getActivity()).inquirePhoneBill(mobile, true, true);
                                // Fields are written only on the main thread, so the end-term
                                // callback later reads the midTermAmount stored here.
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        midTermAmount = midTerm.getAmount();
                                        // Ids are taken only for a nonzero amount; with zero, the
                                        // earlier ids stay but that term cannot be selected.
                                        if (midTermAmount != 0) {
                                            midTermBillId = midTerm.getBill_id();
                                            midTermPayId = midTerm.getPay_id();
                                        }
                                        // The end-term inquiry is submitted only after the
                                        // mid-term fields are stored, which keeps the two calls in
                                        // order and makes both amounts known when the result is
                                        // drawn.
                                        Tasks.submitHigh(new PriorityTask() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Same inquiry with the third argument false, giving
                                                    // the amount stored as endTerm.
                                                    final PhoneBillInquiryResponse endTerm = BankService.getInstance(getActivity()).inquirePhoneBill(mobile, true, false);
                                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            inquiryButton.showIcon();
                                                            endTermAmount = endTerm.getAmount();
                                                            if (endTermAmount != 0) {
                                                                endTermBillId = endTerm.getBill_id();
                                                                endTermPayId = endTerm.getPay_id();
                                                            }
                                                            // Both amounts zero means nothing is owed: a message
                                                            // is shown and the result area is cleared and
                                                            // hidden.
                                                            if (midTermAmount == 0 && endTermAmount == 0) {
                                                                AppUtils.showMessage(getActivity(), getString(R.string.number_not_debt), Toast.LENGTH_LONG);
                                                                clearResult();
                                                            } else {
                                                                resultLayout.setVisibility(View.VISIBLE);
                                                                // Both amounts are shown, zero ones included,
                                                                // formatted by AppUtils.formatAmount and followed by
                                                                // a fixed suffix.
                                                                midTermText.setText(AppUtils.formatAmount(String.valueOf(midTermAmount)) + " \u0631\u06cc\u0627\u0644 ");
                                                                endTermText.setText(AppUtils.formatAmount(String.valueOf(endTermAmount)) + " \u0631\u06cc\u0627\u0644 ");
                                                                // Mid-term is preselected when it owes anything,
                                                                // else end-term; e.g. mid 0 and end 120000 checks
                                                                // only the end box and sets midTermSelected to
                                                                // false.
                                                                if (midTermAmount != 0) {
                                                                    midTermCheckBox.setChecked(true);
                                                                    endTermCheckBox.setChecked(false);
                                                                    midTermSelected = true;
                                                                } else if (endTermAmount != 0) {
                                                                    endTermCheckBox.setChecked(true);
                                                                    midTermCheckBox.setChecked(false);
                                                                    midTermSelected = false;
                                                                }
                                                                // A row tap only checks a box that is unchecked and
                                                                // has a debt; unchecking happens through the other
                                                                // box's listener.
                                                                midTermLayout.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (midTermAmount == 0 || midTermCheckBox.isChecked())
                                                                            return;
                                                                        midTermCheckBox.setChecked(!midTermCheckBox.isChecked());
                                                                    }
                                                                });
                                                                endTermLayout.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (endTermAmount == 0 || endTermCheckBox.isChecked())
                                                                            return;
                                                                        endTermCheckBox.setChecked(!endTermCheckBox.isChecked());
                                                                    }
                                                                });
                                                                // Keeps the boxes exclusive: checking mid unchecks
                                                                // end and unchecking mid checks end, as long as end
                                                                // owes something; with no end debt, the mid box is
                                                                // checked again instead.
                                                                midTermCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                                                                    @Override
                                                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                        if (endTermAmount != 0)
                                                                            endTermCheckBox.setChecked(!isChecked);
                                                                        else
                                                                            midTermCheckBox.setChecked(true);
                                                                        midTermSelected = isChecked;
                                                                    }
                                                                });
                                                                // Mirror of the mid listener, with midTermSelected
                                                                // set to the opposite of this box's state.
                                                                endTermCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                                                                    @Override
                                                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                        if (midTermAmount != 0)
                                                                            midTermCheckBox.setChecked(!isChecked);
                                                                        else
                                                                            endTermCheckBox.setChecked(true);
                                                                        midTermSelected = !isChecked;
                                                                    }
                                                                });
                                                                // Sends the chosen term's bill to PayBillActivity;
                                                                // the listener reads the fields when tapped, so it
                                                                // uses whatever the latest inquiry stored.
                                                                payButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        String billId,
                                                                                payId;
                                                                        long amount;
                                                                        // midTermSelected alone decides which ids and amount
                                                                        // are paid.
                                                                        if (midTermSelected) {
                                                                            billId = midTermBillId;
                                                                            payId = midTermPayId;
                                                                            amount = midTermAmount;
                                                                        } else {
                                                                            billId = endTermBillId;
                                                                            payId = endTermPayId;
                                                                            amount = endTermAmount;
                                                                        }
                                                                        // Bill ids shorter than 13 characters go through
                                                                        // AppUtils.padToLength13 before the bill type is
                                                                        // derived from them.
                                                                        if (billId.length() < 13)
                                                                            billId = AppUtils.padToLength13(billId);
                                                                        // The bill gets two empty leading strings, both ids,
                                                                        // a type name from AppUtils.getBillTypeName and the
                                                                        // amount as text, and travels to PayBillActivity
                                                                        // under the "bill" extra.
                                                                        BillNotification bill = new BillNotification(getContext(), "", "", billId, payId, AppUtils.getBillTypeName(billId, getContext()), String.valueOf(amount));
                                                                        final Intent intent = new Intent(getActivity(), PayBillActivity.class);
                                                                        intent.putExtra("bill", bill);
                                                                        AppUtils.startActivitySafely(getActivity(), intent);
                                                                        // The transition animation is overridden right after
                                                                        // the start, and the dialog is dismissed last.
                                                                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                                        AppUtils.dismissDialog(getActivity());
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });

                                                } catch (final ConnectionException ex1) {
                                                    // logException runs on the worker thread, while
                                                    // all view updates are posted to the main thread.
                                                    AppUtils.logException(ex1);
                                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // On failure the button leaves its loading state,
                                                            // the result area is cleared and hidden, and the
                                                            // exception message is shown.
                                                            inquiryButton.showIcon();
                                                            clearResult();
                                                            AppUtils.showMessage(getActivity(), ex1.getMessage(), Toast.LENGTH_LONG);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                });

                            } catch (final ConnectionException ex2) {
                                // A failed first inquiry ends the chain here, so the end-term
                                // inquiry is never made.
                                AppUtils.logException(ex2);
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        inquiryButton.showIcon();
                                        clearResult();
                                        AppUtils.showMessage(getActivity(), ex2.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    } : new PriorityTask() {
                        // Landline task: same chain and display as the mobile task, with false as
                        // the second argument to both inquirePhoneBill calls.
                        @Override
                        public void run() {
                            try {
                                // Mid-term inquiry for a landline, with the third argument true as
                                // in the mobile task.
                                final PhoneBillInquiryResponse midTerm = BankService.getInstance(getActivity()).inquirePhoneBill(mobile, false, true);
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        midTermAmount = midTerm.getAmount();
                                        // As in the mobile task, ids are kept only when the amount
                                        // is nonzero.
                                        if (midTermAmount != 0) {
                                            midTermBillId = midTerm.getBill_id();
                                            midTermPayId = midTerm.getPay_id();
                                        }
                                        // The end-term call waits until the mid-term fields are
                                        // stored, for the same reason as in the mobile task.
                                        Tasks.submitHigh(new PriorityTask() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // End-term inquiry for a landline, the third
                                                    // argument false.
                                                    final PhoneBillInquiryResponse endTerm = BankService.getInstance(getActivity()).inquirePhoneBill(mobile, false, false);
                                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            inquiryButton.showIcon();
                                                            endTermAmount = endTerm.getAmount();
                                                            if (endTermAmount != 0) {
                                                                endTermBillId = endTerm.getBill_id();
                                                                endTermPayId = endTerm.getPay_id();
                                                            }
                                                            // No debt on either term clears the result and shows
                                                            // the same message as for mobiles.
                                                            if (midTermAmount == 0 && endTermAmount == 0) {
                                                                AppUtils.showMessage(getActivity(), getString(R.string.number_not_debt), Toast.LENGTH_LONG);
                                                                clearResult();
                                                            } else {
                                                                resultLayout.setVisibility(View.VISIBLE);
                                                                midTermText.setText(AppUtils.formatAmount(String.valueOf(midTermAmount)) + " \u0631\u06cc\u0627\u0644 ");
                                                                endTermText.setText(AppUtils.formatAmount(String.valueOf(endTermAmount)) + " \u0631\u06cc\u0627\u0644 ");
                                                                // Same preselection rule: mid-term first whenever it
                                                                // owes anything.
                                                                if (midTermAmount != 0) {
                                                                    midTermCheckBox.setChecked(true);
                                                                    endTermCheckBox.setChecked(false);
                                                                    midTermSelected = true;
                                                                } else if (endTermAmount != 0) {
                                                                    endTermCheckBox.setChecked(true);
                                                                    midTermCheckBox.setChecked(false);
                                                                    midTermSelected = false;
                                                                }
                                                                // Row listeners replace any from an earlier inquiry,
                                                                // since a view keeps only one click listener.
                                                                midTermLayout.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (midTermAmount == 0 || midTermCheckBox.isChecked())
                                                                            return;
                                                                        midTermCheckBox.setChecked(!midTermCheckBox.isChecked());
                                                                    }
                                                                });
                                                                endTermLayout.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (endTermAmount == 0 || endTermCheckBox.isChecked())
                                                                            return;
                                                                        endTermCheckBox.setChecked(!endTermCheckBox.isChecked());
                                                                    }
                                                                });
                                                                // The same exclusive pair of check box listeners as
                                                                // in the mobile task.
                                                                midTermCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                                                                    @Override
                                                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                        if (endTermAmount != 0)
                                                                            endTermCheckBox.setChecked(!isChecked);
                                                                        else
                                                                            midTermCheckBox.setChecked(true);
                                                                        midTermSelected = isChecked;
                                                                    }
                                                                });
                                                                endTermCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                                                                    @Override
                                                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                        if (midTermAmount != 0)
                                                                            midTermCheckBox.setChecked(!isChecked);
                                                                        else
                                                                            endTermCheckBox.setChecked(true);
                                                                        midTermSelected = !isChecked;
                                                                    }
                                                                });
                                                                // Same pay flow as the mobile task, reading the
                                                                // fields at tap time.
                                                                payButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        String billId,
                                                                                payId;
                                                                        long amount;
                                                                        if (midTermSelected) {
                                                                            billId = midTermBillId;
                                                                            payId = midTermPayId;
                                                                            amount = midTermAmount;
                                                                        } else {
                                                                            billId = endTermBillId;
                                                                            payId = endTermPayId;
                                                                            amount = endTermAmount;
                                                                        }
                                                                        // Short bill ids are padded exactly as in the mobile
                                                                        // task.
                                                                        if (billId.length() < 13)
                                                                            billId = AppUtils.padToLength13(billId);
                                                                        BillNotification bill = new BillNotification(getContext(), "", "", billId, payId, AppUtils.getBillTypeName(billId, getContext()), String.valueOf(amount));
                                                                        final Intent intent = new Intent(getActivity(), PayBillActivity.class);
                                                                        intent.putExtra("bill", bill);
                                                                        AppUtils.startActivitySafely(getActivity(), intent);
                                                                        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                                                                        AppUtils.dismissDialog(getActivity());
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });

                                                } catch (final ConnectionException ex1) {
                                                    // End-term failure: the mid-term values stay in the
                                                    // fields, but the result area is hidden and the
                                                    // message shown.
                                                    AppUtils.logException(ex1);
                                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            inquiryButton.showIcon();
                                                            clearResult();
                                                            AppUtils.showMessage(getActivity(), ex1.getMessage(), Toast.LENGTH_LONG);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                });

                            } catch (final ConnectionException ex2) {
                                // Mid-term failure for a landline skips the end-term call, as in
                                // the mobile task.
                                AppUtils.logException(ex2);
                                Tasks.runOnMainThread(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        inquiryButton.showIcon();
                                        clearResult();
                                        AppUtils.showMessage(getActivity(), ex2.getMessage(), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    });
                }
             }
        });
        // Back navigation from this screen returns to InquiryAndPayMenuFragment.
        handleResult(new BackCallback() {
            @Override
            public void doBack() {
                openFragment(new InquiryAndPayMenuFragment(), getString(R.string.inquiry_and_pay));
            }
        });
        goBack();
        return v;
    }

}
