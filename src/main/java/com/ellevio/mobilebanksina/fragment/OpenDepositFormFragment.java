/*
 * Builds the form for opening the deposit product passed in the "deposit" argument. Two spinners
 * are filled from the locally chosen deposits: a source deposit and a sood deposit. A third
 * spinner offers day-of-month entries 1 to 31. There are also branch-code and amount inputs.
 * Picking a source deposit refreshes its balance on a low-priority background task, and the
 * main-thread callback parses that balance into availableBalance. Submit validates the inputs
 * against that field and hands an OpenDepositRequestBean, plus the original bean, to
 * OpenDepositDetailFragment. The branch code can also arrive from SelectBranchOldActivity under
 * request code 1000.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.SelectBranchOldActivity;
import com.ellevio.mobilebanksina.adapter.DepositAdapter;
import com.ellevio.mobilebanksina.adapter.SoodDateSpinnerAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.OpenDepositBean;
import com.ellevio.mobilebanksina.model.OpenDepositRequestBean;
import com.ellevio.mobilebanksina.model.SoodDateBean;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaSpinnerView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for opening one deposit product; the product arrives as an OpenDepositBean argument and
 * submit hands a filled OpenDepositRequestBean to OpenDepositDetailFragment.
 */
public final class OpenDepositFormFragment extends OpenDepositBaseFragment {

    /**
     * Product being opened, read once in onCreateView. Its id, minimum amount, stamp price,
     * currency and title feed both the balance check and the request built on submit.
     */
    private OpenDepositBean deposit;
    private SinaSpinnerView soodDepositSpinner, depositSpinner , addressSpinner;
    private SinaSpinnerView soodDateSpinner;
    private SinaButton submitButton,branchesButton;
    private SinaEditTextView branchCodeInput , amountInput;

    private CircularProgress progressBar;
    /**
     * Becomes true only for the three product ids tested in onCreateView. It is passed unchanged
     * into the request bean.
     */
    private boolean specialDeposit       = false;
    /**
     * Written only by the source-deposit spinner's refresh callback. While it is still 0, any
     * submit whose minimum amount, stamp price and amount add up to more than zero is rejected as
     * insufficient.
     */
    private long availableBalance        = 0;
    private ImageView signImage ;

    @Override
    public void onActivityResult ( int requestCode , int resultCode , Intent data ) {
        super.onActivityResult(requestCode , resultCode , data);

        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        String code = data.getExtras().getString("code");
                        // A result is applied only when it is exactly four characters, matching
                        // setMax(4) and the submit check. A missing intent, missing extras or a
                        // code of another length leaves the current input unchanged.
                        if (code != null && code.length() == 4) {
                            branchCodeInput.setText(code);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_open_deposit_form , container , false);

        // The arguments must carry a "deposit" parcelable, because the id test below calls it
        // directly.
        deposit = getArguments().getParcelable("deposit");

        soodDepositSpinner = (SinaSpinnerView) view.findViewById(R.id.sood_deposit_spinner);
        soodDateSpinner = (SinaSpinnerView) view.findViewById(R.id.sood_date_spinner);
        depositSpinner = (SinaSpinnerView) view.findViewById(R.id.deposit_spinner);
        addressSpinner = (SinaSpinnerView) view.findViewById(R.id.address_spinner);
        submitButton = (SinaButton) view.findViewById(R.id.button);
        branchesButton = (SinaButton) view.findViewById(R.id.branches);
        signImage = (ImageView) view.findViewById(R.id.sign);
        branchCodeInput = (SinaEditTextView) view.findViewById(R.id.branch_code);
        amountInput = ( SinaEditTextView ) view.findViewById(R.id.amount);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        // Only these ids make the sood date and sood deposit spinners visible and mark the request
        // as special. Submit still reads both spinners' selections for every product.
        if (deposit.getId() == 802 || deposit.getId() == 298 || deposit.getId() == 990) {
            specialDeposit = true;
            soodDateSpinner.setVisibility(View.VISIBLE);
            soodDepositSpinner.setVisibility(View.VISIBLE);
        }

        ////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////// Open Deposit /////////////////////////////////

        List<DepositRoom>     allDeposits   = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosen();
        // With no chosen deposits, a dialog is posted to the main thread. "Yes" dismisses it and
        // opens DepositsFragment; "no" only dismisses it. The form is still built with empty
        // adapters.
        if (allDeposits.size() == 0 && getActivity() != null) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run() {

                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    SinaTextView title = (SinaTextView) dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    SinaTextView desc = (SinaTextView) dialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    SinaTextView yes = (SinaTextView) dialog.findViewById(R.id.yes);
                    // Only the confirm label is recoloured; the "no" label keeps its layout
                    // colour.
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView no = (SinaTextView) dialog.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is dismissed through the activity, not through the local
                            // Dialog reference.
                            AppUtils.dismissDialog(getActivity());
                            DepositsFragment fragment = new DepositsFragment();
                            Bundle args = new Bundle();
                            // DepositsFragment receives position 2 as its only argument.
                            args.putInt("position" , 2);
                            fragment.setArguments(args);
                            openFragment(fragment, getString(R.string.deposits));
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }

        // The sood spinner and the source spinner get separate adapters over the same allDeposits
        // list.
        DepositAdapter soodDepositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, allDeposits , null);
        soodDepositSpinner.setAdapter(soodDepositAdapter);
        // The first row is preselected only when the list is non-empty, so an empty adapter is
        // never asked for a position.
        if (soodDepositAdapter.getCount() > 0) {
            soodDepositSpinner.setSelection(0);
        }

        soodDepositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView < ? > adapterView , View view , final int i , long l) {
                // This local DepositRoom shadows the deposit field. Inside this listener "deposit"
                // means the selected row, not the product being opened.
                final DepositRoom deposit = ( DepositRoom ) adapterView.getItemAtPosition(i);
                // The balance refresh runs off the main thread at low priority. Every view update
                // is posted back through runOnMainThread.
                Tasks.submitLow(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // The caption below reads getAvailableBalance() from this same
                            // DepositRoom object after the refresh returns.
                            BankService.getInstance(getActivity()).refreshDepositBalance(deposit);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // The caption text is built from the selected deposit's
                                    // available balance. If saving throws ConnectionException, the
                                    // caption is cleared.
                                    String info = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: " + deposit.getAvailableBalance();
                                    info += " \u0631\u06cc\u0627\u0644";
                                    // For this spinner the balance is only displayed;
                                    // availableBalance is not touched here.
                                    soodDepositSpinner.setInfo(info);
                                }
                            });
                        } catch (ConnectionException e) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    soodDepositSpinner.setInfo("");
                                }
                            });
                        }
                    }
                });
            }

            // With nothing selected, the last caption stays as it was.
            @Override
            public void onNothingSelected(AdapterView < ? > adapterView) {

            }
        });


        ////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////// Sood Date ///////////////////////////////////

        ArrayList<SoodDateBean> soodDates = new ArrayList<>();
        // Each entry pairs a title string with its day number, in ascending order, so list index i
        // holds day i + 1; for example, index 0 is day 1 and index 30 is day 31.
        soodDates.add(new SoodDateBean("\u06cc\u06a9\u0645", 1));
        soodDates.add(new SoodDateBean("\u062f\u0648\u0645", 2));
        soodDates.add(new SoodDateBean("\u0633\u0648\u0645", 3));
        soodDates.add(new SoodDateBean("\u0686\u0647\u0627\u0631\u0645", 4));
        soodDates.add(new SoodDateBean("\u067e\u0646\u062c\u0645", 5));
        soodDates.add(new SoodDateBean("\u0634\u0634\u0645", 6));
        soodDates.add(new SoodDateBean("\u0647\u0641\u062a\u0645", 7));
        soodDates.add(new SoodDateBean("\u0647\u0634\u062a\u0645", 8));
        soodDates.add(new SoodDateBean("\u0646\u0647\u0645", 9));
        soodDates.add(new SoodDateBean("\u062f\u0647\u0645", 10));
        soodDates.add(new SoodDateBean("\u06cc\u0627\u0632\u062f\u0647\u0645", 11));
        soodDates.add(new SoodDateBean("\u062f\u0648\u0627\u0632\u062f\u0647\u0645", 12));
        soodDates.add(new SoodDateBean("\u0633\u06cc\u0632\u062f\u0647\u0645", 13));
        soodDates.add(new SoodDateBean("\u0686\u0647\u0627\u0631\u062f\u0647\u0645", 14));
        soodDates.add(new SoodDateBean("\u067e\u0627\u0646\u0632\u062f\u0647\u0645", 15));
        soodDates.add(new SoodDateBean("\u0634\u0627\u0646\u0632\u062f\u0647\u0645", 16));
        soodDates.add(new SoodDateBean("\u0647\u0641\u062f\u0647\u0645", 17));
        soodDates.add(new SoodDateBean("\u0647\u062c\u062f\u0647\u0645", 18));
        soodDates.add(new SoodDateBean("\u0646\u0648\u0632\u062f\u0647\u0645", 19));
        soodDates.add(new SoodDateBean("\u0628\u06cc\u0633\u062a\u0645", 20));
        soodDates.add(new SoodDateBean("\u0628\u06cc\u0633\u062a \u0648 \u06cc\u06a9\u0645", 21));
        soodDates.add(new SoodDateBean("\u0628\u06cc\u0633\u062a \u0648 \u062f\u0648\u0645", 22));
        soodDates.add(new SoodDateBean("\u0628\u06cc\u0633\u062a \u0648 \u0633\u0648\u0645", 23));
        soodDates.add(new SoodDateBean("\u0628\u06cc\u0633\u062a \u0648 \u0686\u0647\u0627\u0631\u0645", 24));
        soodDates.add(new SoodDateBean("\u0628\u06cc\u0633\u062a \u0648 \u067e\u0646\u062c\u0645", 25));
        soodDates.add(new SoodDateBean("\u0628\u06cc\u0633\u062a \u0648 \u0634\u0634\u0645", 26));
        soodDates.add(new SoodDateBean("\u0628\u06cc\u0633\u062a \u0648 \u0647\u0641\u062a\u0645", 27));
        soodDates.add(new SoodDateBean("\u0628\u06cc\u0633\u062a \u0648 \u0647\u0634\u062a\u0645", 28));
        soodDates.add(new SoodDateBean("\u0628\u06cc\u0633\u062a \u0648 \u0646\u0647\u0645", 29));
        soodDates.add(new SoodDateBean("\u0633\u06cc \u0627\u0645", 30));
        soodDates.add(new SoodDateBean("\u0633\u06cc \u0648 \u06cc\u06a9\u0645", 31));

        // The same adapter row layout is used as for the deposit spinners, but the items are
        // SoodDateBean.
        SoodDateSpinnerAdapter soodDatesAdapter = new SoodDateSpinnerAdapter(getActivity(), R.layout.row_spinner, soodDates);
        soodDateSpinner.setAdapter(soodDatesAdapter);
        // The default selection is index 0, so an untouched form submits day 1 and its title.
        soodDateSpinner.setSelection(0);

        soodDateSpinner.setIcon(R.drawable.date);
        soodDateSpinner.setIconWithContext(getContext() , R.color.iconColor1);
        soodDateSpinner.setText(getString(R.string.sood_date));
        soodDepositSpinner.setIcon(R.drawable.deposit_detail_number);
        soodDepositSpinner.setIconWithContext(getContext() , R.color.iconColor1);
        soodDepositSpinner.setText(getString(R.string.sood_deposit));
        depositSpinner.setIcon(R.drawable.deposit_detail_number);
        depositSpinner.setIconWithContext(getContext() , R.color.iconColor1);
        depositSpinner.setText(getString(R.string.from_deposit));
        addressSpinner.setIcon(R.drawable.address);
        addressSpinner.setIconWithContext(getContext() , R.color.iconColor1);
        addressSpinner.setText(getString(R.string.address));
        branchCodeInput.setIcon(R.drawable.shaba_payid);
        branchCodeInput.applyIconStyle(getContext() , R.color.iconColor1);
        branchCodeInput.setHint(getString(R.string.branch_code));
        // Four digits matches both the length check on submit and the length accepted from the
        // branch picker.
        branchCodeInput.setMax(4);
        branchCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setIcon(R.drawable.amount);
        amountInput.applyIconStyle(getContext() , R.color.iconColor1);
        amountInput.setHint(getString(R.string.amount));
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The amount is capped at 11 characters. Submit strips commas and every other non-digit
        // before parsing, so the grouping characters added by the human-readable mode never reach
        // Long.parseLong.
        amountInput.setMax(11);
        amountInput.setupAmountInput();
        amountInput.setHumanReadable(true);
        // Starting at "0" means the empty-amount check passes untouched and the amount parses as
        // 0. The balance then only has to cover the minimum amount plus the stamp price.
        amountInput.setText("0");

        submitButton.setIcon(R.drawable.confirm);
        submitButton.tintIcon(getContext() , R.color.iconColorWhite);
        submitButton.setText(getString(R.string.confirm));
        branchesButton.hideIconAndProgress();
        branchesButton.setText(getString(R.string.branches2));

        // Starts the branch picker with request code 1000, which is the only code onActivityResult
        // handles.
        branchesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(getActivity() , SelectBranchOldActivity.class);
                startActivityForResult(intent , 1000);
                // The transition override runs right after the start request and uses the host
                // activity directly.
                getActivity().overridePendingTransition(R.anim.enter , R.anim.exit);
            }
        });

        if ( allDeposits.size() == 0 && getActivity() != null ) {
            Tasks.runOnMainThread(getActivity(), new Runnable() {
                @Override
                public void run () {

                    final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                    SinaTextView title = ( SinaTextView ) dialog.findViewById(R.id.delete_title);
                    title.setText(getString(R.string.no_deposit_title));
                    SinaTextView desc = ( SinaTextView ) dialog.findViewById(R.id.delete_desc);
                    desc.setText(getString(R.string.deposit_select));
                    SinaTextView yes = ( SinaTextView ) dialog.findViewById(R.id.yes);
                    yes.setTextColor(getResources().getColor(R.color.color8));
                    SinaTextView no = ( SinaTextView ) dialog.findViewById(R.id.no);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View view) {
                            AppUtils.dismissDialog(getActivity());
                            DepositsFragment fragment = new DepositsFragment();
                            Bundle args = new Bundle();
                            args.putInt("position" , 2);
                            fragment.setArguments(args);
                            openFragment(fragment, getString(R.string.deposits));
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View view) {
                            AppUtils.dismissDialog(getActivity());
                        }
                    });
                }
            });
        }

        // The source spinner uses the same list as the sood spinner. Its selection becomes
        // depositFrom and also sets availableBalance.
        DepositAdapter depositAdapter = new DepositAdapter(getActivity(), R.layout.row_spinner, allDeposits , null);
        depositSpinner.setAdapter(depositAdapter);
        if ( depositAdapter.getCount() > 0 ) {
            depositSpinner.setSelection(0);
        }

        depositSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected ( AdapterView<?> adapterView , View view , final int i , long l ) {
                // Unlike the sood spinner, this selection also sets availableBalance. A
                // ConnectionException clears the info line and leaves availableBalance in place.
                final DepositRoom deposit = ( DepositRoom ) adapterView.getItemAtPosition(i);
                Tasks.submitLow(new PriorityTask() {
                    @Override
                    public void run () {
                        try {
                            BankService.getInstance(getActivity()).refreshDepositBalance(deposit);
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run () {
                                    // The caption shows the balance string exactly as stored. Only
                                    // the parsed copy below is stripped.
                                    String info = "\u0645\u0648\u062c\u0648\u062f\u06cc \u0642\u0627\u0628\u0644 \u0628\u0631\u062f\u0627\u0634\u062a: " + deposit.getAvailableBalance();
                                    info += " \u0631\u06cc\u0627\u0644";
                                    depositSpinner.setInfo(info);

                                    // Commas are removed first, then any remaining non-digit
                                    // characters. For example, "12,345,000" becomes "12345000",
                                    // which parses to 12345000.
                                    String availableBalanceStr = deposit.getAvailableBalance().replaceAll("," , "").replaceAll("[^\\d]" , "");
                                    // This is written on the main thread, the same thread the
                                    // submit click reads it on.
                                    availableBalance = Long.parseLong(availableBalanceStr);
                                }
                            });
                        } catch (ConnectionException e) {
                            Tasks.runOnMainThread(getActivity(), new Runnable() {
                                @Override
                                public void run () {
                                    depositSpinner.setInfo("");
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected ( AdapterView<?> adapterView ) {

            }
        });


        ////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////////// Submit ///////////////////////////////////

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An early exit when the button is disabled, checked before any validation.
                if ( submitButton.isEnabled() == false ) {
                    return;
                }
                // Checks run in this order: branch code empty, branch code not four characters,
                // amount empty, then balance. The first failure sets an error on its field and
                // stops the click.
                if ( branchCodeInput.getText().length() <= 0 ) {
                    branchCodeInput.setError(getString(R.string.error_empty));
                    return;
                }
                if ( branchCodeInput.getText().length() != 4 ) {
                    branchCodeInput.setError(getString(R.string.error_invalid_branch_code));
                    return;
                }
                if ( amountInput.getText().length() <= 0 ) {
                    amountInput.setError(getString(R.string.error_empty));
                    return;
                }

                // For example, "5,000,000" becomes "5000000", which is 5000000. If parsing throws,
                // the exception is logged and amountInt stays 0, so the balance check then only
                // covers the minimum amount and the stamp price.
                String cleanAmount = amountInput.getText().replaceAll("," , "").replaceAll("[^\\d]" , "");
                long amountInt = 0;
                try {
                    amountInt = Long.parseLong(cleanAmount);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }

                // Worked example: with availableBalance 10000000, minimum 1000000, stamp price
                // 50000 and amount 5000000, the required total is 6050000. That does not exceed
                // the balance, so the check passes. The cast makes the addition run in long.
                if ( availableBalance < (long) deposit.getMinimumAmount() + deposit.getStampPrice() + amountInt ) {
                    amountInput.setError(getString(R.string.error_amount_not_suficiente));
                    return;
                }

                // The source and sood deposit numbers come from the currently selected DepositRoom
                // rows of their spinners.
                String depositFrom = (( DepositRoom ) depositSpinner.getSelectedItem()).getNumber();
                String soodDeposit = (( DepositRoom ) soodDepositSpinner.getSelectedItem()).getNumber();
                // The same selected SoodDateBean supplies two values: its day number as a string
                // for soodDay, and its title for soodPeriod.
                String soodDay     = (( SoodDateBean ) soodDateSpinner.getSelectedItem()).getDay() + "";
                String soodPeriod  = (( SoodDateBean ) soodDateSpinner.getSelectedItem()).getTitle();

                try {
                    deposit.getMinimumAmount();
                    deposit.getStampPrice();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }

                // The amount goes into the request with only commas removed, unlike cleanAmount,
                // which drops every non-digit. The minimum amount and stamp price are sent as
                // strings, and empty strings fill two positions.
                OpenDepositRequestBean request = new OpenDepositRequestBean("", branchCodeInput.getText(), deposit.getId() + "", amountInput.getText().replaceAll("," , "") , depositFrom, deposit.getCurrency() , "" ,soodDeposit , soodDay , deposit.getTitle(), deposit.getMinimumAmount() + "" , specialDeposit , soodPeriod , String.valueOf(deposit.getStampPrice()));
                Bundle bundle = new Bundle();
                // The next fragment receives the request under "deposit" and the original product
                // bean under "deposit2".
                bundle.putParcelable("deposit" , request);
                bundle.putParcelable("deposit2" , deposit);
                OpenDepositDetailFragment nextFragment = new OpenDepositDetailFragment();
                nextFragment.setArguments(bundle);
                // The next screen's title is the open-deposit label, followed by a space and the
                // product title.
                final String title = getString(R.string.open_deposit) + " " + deposit.getTitle();
                openFragment(nextFragment, title);
            }
        });

        setBackHandler(null);
        setupHeader();

        return view;
    }
}
