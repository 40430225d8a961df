/*
 * Lets the user buy a chosen mobile data package by paying from one of their deposits.
 * onCreateView reads the package details from the fragment arguments and fills the summary text
 * views. It then wires three inputs: a mobile number field that can also be filled from a picked
 * contact through onActivityResult, a deposit spinner whose selection refreshes that deposit's
 * balance in the background, and a pay button. Paying checks the number's length and the operator
 * prefixes carried in the JSON argument, then locks the UI. It calls BankService on a background
 * task and restores the UI on the main thread after success or a ConnectionException.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.listener.ConfirmCallback;
import com.ellevio.mobilebanksina.model.InternetPackagesItem;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaMobileFavoriteEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.List;

import static android.app.Activity.RESULT_OK;

public class ChargeDataDepositFragment extends BaseTabFragment implements ConfirmCallback {

    /**
     * serializeNulls affects only writing JSON; this instance is used only to parse dataConfigBean
     * back into packageItem.
     */
    private com.google.gson.Gson gson;
    /**
     * These strings hold argument values as given; most are only shown on screen, while price and
     * packageName are also sent with the payment.
     */
    private String durationInHour;
    private String symType;
    private String packageName;
    private String price;
    private String operatorName;
    private String dataConfigBean;               /* JSON of the operator's InternetPackagesItem */
    /**
     * Package id from the "id" argument; it is sent to the payment call as a decimal string.
     */
    private long packageId;
    /**
     * Parsed operator config; it stays null when the fragment has no arguments, and the operator
     * prefix check on pay is then skipped.
     */
    private InternetPackagesItem packageItem;

    private SinaTextView timeText;
    private SinaTextView typeText;
    private SinaTextView operatorText;
    private SinaTextView nameText;
    private SinaTextView amountText;
    private SinaButton payButton;
    private SinaButton contactsButton;
    private SinaMobileFavoriteEditTextView mobileText;
    private SinaSpinnerView depositSpinner;


    public ChargeDataDepositFragment() {
        gson = new com.google.gson.GsonBuilder().serializeNulls().create();
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    // Get the URI and query the content provider for the phone number
                    Uri contactUri = data.getData();
                    String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
                    // Only the phone NUMBER column is requested; the finally block below closes
                    // the cursor whether or not a row was read.
                    Cursor cursor = getActivity().getContentResolver().query(contactUri, projection,
                            null, null, null);

                    // If the cursor returned is valid, get the phone number
                    try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String number = cursor.getString(numberIndex);
                        // Keeps digits only, so spaces, dashes and a leading plus sign all reduce
                        // to a plain digit run.
                        number = number.replaceAll("[^\\d]", "");
                        /* replace +989 --> 09 */
                        if (number.startsWith("09") || number.startsWith("989")) {
                            // Turns the international form into the local one: "+98 912 000 0000"
                            // becomes "989120000000", and dropping the first three digits and
                            // prefixing "09" gives "09120000000".
                            if (number.startsWith("989")) {
                                number = "09" + number.substring(3);
                            }
                            // Only an 11-digit result is accepted, matching the field's max length
                            // and the pay check; any other length shows the error and resets the
                            // field to "09".
                            if (number.length() == 11) {
                                mobileText.setText(number);
                            } else {
                                AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_LONG);
                                mobileText.setText("09");
                            }
                        } else {
                            // Numbers starting with neither "09" nor "989" get the same error and
                            // reset.
                            AppUtils.showMessageRes(getActivity(), R.string.error_mobile_num, Toast.LENGTH_LONG);
                            mobileText.setText("09");
                        }
                    }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_charge_data_deposit, container, false);

        // These keys match the extras that ChargeDataFragment.startCharge puts on its Intent;
        // "symTypeId" lands in symType and "name" in packageName.
        if (getArguments() != null) {
            durationInHour = getArguments().getString("durationInHour");
            symType = getArguments().getString("symTypeId");
            packageName = getArguments().getString("name");
            price = getArguments().getString("price");
            operatorName = getArguments().getString("operatorName");
            dataConfigBean = getArguments().getString("dataConfigBean");
            // Rebuilds the selected operator's InternetPackagesItem from the JSON that
            // ChargeDataFragment wrote with gson.toJson.
            packageItem = gson.fromJson(dataConfigBean, InternetPackagesItem.class);
            packageId = getArguments().getLong("id");
        }

        timeText = rootView.findViewById(R.id.time);
        typeText = rootView.findViewById(R.id.type);
        operatorText = rootView.findViewById(R.id.operator_name);
        nameText = rootView.findViewById(R.id.name);
        amountText = rootView.findViewById(R.id.amount);
        depositSpinner = rootView.findViewById(R.id.deposit_spinner);
        payButton = rootView.findViewById(R.id.button);
        mobileText = rootView.findViewById(R.id.mobile);
        contactsButton = rootView.findViewById(R.id.contacts);

        timeText.setText(durationInHour);
        typeText.setText(symType);
        operatorText.setText(operatorName);
        // Only the part before the first "/" is shown, so "Monthly/3GB" displays "Monthly"; a name
        // without "/" splits into one element and is shown whole.
        String[] namePackage = packageName.split("/");
        if (namePackage != null && namePackage.length != 0) {
            nameText.setText(namePackage[0]);
        } else {
            nameText.setText(packageName);
        }
        // The displayed price goes through AppUtils.formatAmount and gets a Rial label; the
        // payment call receives the raw price string.
        amountText.setText(AppUtils.formatAmount(price) + " " + "ریال ");

        /*  Edit Text (mobile number) */
        mobileText.setIcon(R.drawable.mobile);
        mobileText.setHint(getString(R.string.mobile_number));
        mobileText.setMax(11);
        mobileText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The field starts with "09" and the cursor is moved after it, so the user types only the
        // rest of the number.
        mobileText.setText("09");
        mobileText.setupFavorites();
        mobileText.setSelection(mobileText.getText().length());

        /*  Deposit Spinner */
        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext(), R.color.iconColor1);
        depositSpinner.setText(getString(R.string.from_deposit));
        depositSpinner.initAmountListener();
        // Reads the chosen deposits from the local Room database on the calling thread; the same
        // list drives the empty check and the spinner adapter.
        final List<DepositRoom> source = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosen();
        // Check if selection is empty
        if (source.size() == 0 && getActivity() != null) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    SinaTextView deleteTitle = dialog.findViewById(R.id.delete_title);
                    deleteTitle.setText(getString(R.string.no_deposit_title));
                    SinaTextView deleteDesc = dialog.findViewById(R.id.delete_desc);
                    deleteDesc.setText(getString(R.string.deposit_select));
                    SinaTextView deleteYes = dialog.findViewById(R.id.yes);
                    deleteYes.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView deleteNo = dialog.findViewById(R.id.no);
                    // Yes dismisses the dialog through AppUtils and opens DepositsFragment with a
                    // "position" argument of 2 under the deposits title; No only dismisses.
                    deleteYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                            DepositsFragment rf = new DepositsFragment();
                            Bundle args = new Bundle();
                            args.putInt("position", 2);
                            rf.setArguments(args);
                            showFragment(rf, getString(R.string.deposits));
                        }
                    });
                    deleteNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });

        }
        final DepositAdapter adapterDeposit = new DepositAdapter(getActivity(), R.layout.row_spinner, source, null);
        depositSpinner.setAdapter(adapterDeposit);
        // The first deposit is preselected only when the list has at least one entry.
        if (adapterDeposit.getCount() > 0) {
            depositSpinner.setSelection(0);
        }

        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // The selected deposit is stored through BankService on a background task. Its
                // available balance is then shown on the main thread. A ConnectionException clears
                // the balance line.
                final DepositRoom itemAtPosition = (DepositRoom) parent.getItemAtPosition(position);
                // The balance call runs off the main thread; both outcomes post back through
                // Tasks.runOnMainThread because depositSpinner may only be changed on the UI
                // thread.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(getActivity()).refreshDepositBalance(itemAtPosition);

                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The balance is read from the same DepositRoom object that
                                    // was passed to refreshDepositBalance.
                                    String s = "موجودی قابل برداشت: " + itemAtPosition.getAvailableBalance();
                                    s += " " + "ریال";
                                    depositSpinner.setInfo(s);
                                }
                            });
                        }
                        catch (ConnectionException ex){
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    depositSpinner.setInfo("");
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        payButton.setIcon(R.drawable.card);
        payButton.setText(getString(R.string.pay));

        /*  contacts button view & event listener */
        contactsButton.hideIconAndProgress();
        contactsButton.setText(getString(R.string.contacts));
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a picker limited to phone-number entries; resolveActivity makes the tap do
                // nothing when no app can handle it, and the picked row comes back to
                // onActivityResult under request code 1000.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, 1000);
                }
            }
        });

        /*  payment button view & event listener */
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!payButton.isEnabled())
                    return;

                //  Input validation
                String mobileNum = mobileText.getText();
                // Numbers shorter than 11 digits are rejected; with the field's max of 11, a
                // passing number has exactly 11 digits.
                if (mobileNum.length() < 11) {
                    mobileText.setError(getString(R.string.error_mobile_num));
                    return;
                }

                //  Additional operator/mobile number validation
                if (packageItem != null) {
                    // getOperatorPreNum is a comma-separated prefix list: with "0912,0919",
                    // "09191234567" passes on the second prefix while "09351234567" matches
                    // neither and is rejected.
                    String preNums = packageItem.getOperatorPreNum();
                    String[] preNumsArray = preNums.split(",");
                    boolean valid = false;
                    for (String num : preNumsArray) {
                        if (mobileNum.startsWith(num)) {
                            valid = true;
                            break;
                        }
                    }
                    if (!valid) {
                        mobileText.setError(getString(R.string.error_mobile_num));
                        return;
                    }
                }
                // Stops when no deposit is selected, which happens when the chosen-deposit list
                // was empty.
                if (depositSpinner.getSelectedItem() == null) {
                    AppUtils.showMessageRes(getActivity(), R.string.deposit_select, Toast.LENGTH_LONG);
                    return;
                }
                // The loading state and click blocker lock the screen during the payment; the
                // success and ConnectionException paths below both undo them with showIcon and
                // hideClickBlocker.
                payButton.showLoadingKeepText();
                setupClickBlocker(rootView);

                //  IO-bound operations to be done on a separate thread
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        // The number of this selected deposit is passed to the payment as the
                        // paying deposit.
                        final DepositRoom selectedItem = (DepositRoom) depositSpinner.getSelectedItem();
                        Tasks.submitHigh(new PriorityTask() {
                            @Override
                            public void run() {
                                try {
                                    // Sends the price, the current mobile text, packageId as a
                                    // string, the deposit number and the package name; the
                                    // returned list feeds the transaction report dialog.
                                    final List ss = BankService.getInstance(getActivity()).payInternetPackage("", "", "", "", price, mobileText.getText(), "", packageId + "", selectedItem.getNumber(), packageName, false);
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Dismisses the open dialog before showing the
                                                // report built from the returned list.
                                                AppUtils.dismissDialog(getActivity());    // dismiss last dialog
                                                final Dialog dialogSucceed = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                                AppUtils.setupTransactionLogDialog(getActivity(), dialogSucceed, ss);
                                                // The listener returns true for every key, so all
                                                // keys are consumed; only Back acts, by dismissing
                                                // the report.
                                                dialogSucceed.setOnKeyListener(new Dialog.OnKeyListener() {
                                                    @Override
                                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                            dialogSucceed.dismiss();
                                                        }
                                                        return true;
                                                    }
                                                });
                                                // After a successful payment the number field is
                                                // emptied, so a new attempt fails the length check
                                                // until a number is entered.
                                                mobileText.setText("");
                                                payButton.showIcon();
                                                hideClickBlocker();       // release ui
                                            } catch (Exception ex) {
                                                // Exceptions thrown while showing the report are
                                                // logged instead of propagating out of the
                                                // main-thread runnable.
                                                AppUtils.logError(ex);
                                            }
                                        }
                                    });
                                } catch (final ConnectionException ex) {
                                    // A connection failure shows the exception message as a toast
                                    // and unlocks the UI; logging happens after that work is
                                    // posted.
                                    Tasks.runOnMainThread(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showMessage(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                                            payButton.showIcon();
                                            hideClickBlocker();       // release ui
                                        }
                                    });
                                    AppUtils.logError(ex);
                                }
                            }
                        });
                    }
                });
            }
        });

        return rootView;
    }

}
