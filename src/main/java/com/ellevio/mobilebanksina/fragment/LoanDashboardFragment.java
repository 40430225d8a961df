/*
 * Shows one loan on a dashboard tab: a ring chart of paid against unpaid installments, with the
 * amounts, counts and dates beside it, and lets the user pay an installment from a deposit.
 * onCreateView binds the views and reads the "loan" and "fetch" arguments. It then either renders
 * the loan at once or first passes it to BankService.updateLoan on a delayed background task and
 * renders afterwards on the main thread. Tapping the pay area opens a pay dialog for the deposit
 * in selectedDeposit, refreshes that deposit's balance in the background, and sends payLoan from a
 * second confirmation dialog. selectedDeposit is shared by the dialogs and the background
 * callbacks, which write a balance only if their deposit is still the selected one.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.LoanDetailTabActivity;
import com.ellevio.mobilebanksina.adapter.DepositTypeAdapter;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.room.DashboardSettingRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaButton;
import com.ellevio.mobilebanksina.widget.SinaEditTextView;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs an arguments bundle holding a non-null Parcelable under "loan", because onCreateView reads
 * from getArguments() and calls methods on the loan without null checks.
 */
public final class LoanDashboardFragment extends BaseTabFragment
{
    private View rootView;
    private RelativeLayout background;
    /**
     * Hidden when the view is inflated and shown only while fetchLoan is running.
     */
    private CircularProgress progressBar;

    private PieChart chart;
    private SinaTextView remaining;
    private SinaTextView remainingLabel;
    private SinaTextView totalLoans;
    private SinaTextView totalLoansLabel;
    private SinaTextView leftLoans;
    private SinaTextView leftLoansLabel;
    private SinaTextView paidLoans;
    private SinaTextView paidLoansLabel;

    private SinaTextView startDate;
    private SinaTextView startDateLabel;
    private SinaTextView endDate;
    private SinaTextView endDateLabel;
    private SinaTextView loanPay;

    private RelativeLayout payLayout;
    /**
     * Source deposit for a payment. It is set from the dashboard setting on each pay tap or from
     * the deposit list. Balance callbacks compare their deposit with it so they can drop a result
     * for a deposit that is no longer selected.
     */
    private DepositRoom selectedDeposit;

    /**
     * Taken from the arguments in onCreateView, passed to BankService.updateLoan by saveLoan, and
     * read by showLoanData, the chart listener, the pay dialogs and the detail screen.
     */
    private LoanRoom loan;
    private SinaTextView type;

    /**
     * Runs a synchronous Room query on the calling thread; here it is called from a click handler
     * to fill the deposit list.
     */
    private List<DepositRoom> getChosenDeposits()
    {
        return HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectChosen();
    }

    /**
     * Shows the spinner, then refreshes the loan in the background after a 200 ms delay. If all
     * three attempts throw, the spinner is hidden, the content is shown and the error message is
     * displayed.
     */
    private void fetchLoan()
    {
        // INVISIBLE rather than GONE keeps the content's space in the layout while the spinner
        // shows.
        progressBar.setVisibility(View.VISIBLE);
        background.setVisibility(View.INVISIBLE);
        // The work runs as a PriorityTask after 200 ms, so the network call stays off the main
        // thread.
        Tasks.submitDelayed(new PriorityTask()
        {
            @Override
            public void run()
            {
                // If the fragment is already detached, it returns before any attempt, so the
                // spinner stays visible.
                if (getActivity() == null)
                {
                    return;
                }

                // Try the fetch up to three times
                try
                {
                    // showLoanData runs only after saveLoan returns without throwing; the return
                    // skips the later attempts.
                    saveLoan();
                    showLoanData();
                    return;
                }
                catch (ConnectionException e)
                {
                    AppUtils.logException(e);
                }


                // The second attempt starts right after the first failure, with no pause between
                // them.
                try
                {
                    saveLoan();
                    showLoanData();
                    return;
                }
                catch (ConnectionException e)
                {
                    AppUtils.logException(e);
                }

                // Only a failure of this third attempt restores the content views and reports the
                // error.
                try
                {
                    saveLoan();
                    showLoanData();
                }
                catch (final ConnectionException e)
                {
                    AppUtils.logException(e);
                    // View changes are posted to the main thread because this catch runs on the
                    // background task.
                    Tasks.runOnMainThread(getActivity(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressBar.setVisibility(View.INVISIBLE);
                            background.setVisibility(View.VISIBLE);
                            AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                        }
                    });
                }
            }
        }, 200);
    }

    /**
     * Can throw ConnectionException, and in this class it is called only from the background task
     * in fetchLoan.
     */
    private void saveLoan() throws ConnectionException
    {
        BankService.getInstance(getActivity()).updateLoan(loan);
    }

    /**
     * Posts all view and chart updates to the main thread, so it can be called from onCreateView
     * or from the background task.
     */
    private void showLoanData()
    {
        Tasks.runOnMainThread(getActivity(), new Runnable()
        {
            @Override
            public void run()
            {
                progressBar.setVisibility(View.INVISIBLE);
                background.setVisibility(View.VISIBLE);

                // For example, a loan type that prints as "X" with loan number "123" is shown as
                // "X 123".
                String typeStr = loan.getType().toString() + " " + loan.getLoanNumber();
                type.setText(typeStr);

                remaining.setText(loan.getTotalUnpaidAmount());

                totalLoans.setText(loan.getPayNumber());

                leftLoans.setText(loan.getCountOfUnpaid());
                paidLoans.setText(loan.getCountOfPaid());

                chart.setCenterText(loan.getAmount());

                startDate.setText(loan.getBeginDate());
                endDate.setText(loan.getEndDate());

                // Both counts start at zero so a bad value draws an empty slice. For example, paid
                // "4" and unpaid "8" give slices of one third and two thirds. If unpaid is "abc",
                // paid is already 4 when the parse throws, so unpaid stays 0 and the whole ring is
                // the paid color.
                float paid = 0;
                float unpaid = 0;

                try
                {
                    paid = Float.parseFloat(loan.getCountOfPaid());
                    unpaid = Float.parseFloat(loan.getCountOfUnpaid());
                }
                catch (Exception e)
                {
                    //parse exception
                }

                float[] values = new float[] {
                        paid,
                        unpaid
                };

                // Colors line up with values by index: the first is the paid slice and the second
                // is the unpaid slice.
                ArrayList<Integer> arrayList = new ArrayList<>();
                arrayList.add(Color.rgb(29,186,167));
                arrayList.add(Color.rgb(254,201,1));

                ArrayList<Entry> yValues = new ArrayList<>();

                // Each Entry's x index is its position, 0 for paid and 1 for unpaid. The selection
                // listener in onCreateView reads that index to choose which total to show.
                for (int i = 0; i < values.length; i++)
                    yValues.add(new Entry(values[i], i));

                // PieData takes one x label per entry. The labels are empty strings, so the slices
                // show no text.
                ArrayList<String> xVals = new ArrayList<String>();

                for (int i = 0; i < values.length; i++)
                    xVals.add("");


                PieDataSet dataSet = new PieDataSet(yValues, "Election Results");
                dataSet.setColors(arrayList);
                dataSet.setDrawValues(false);

                PieData data = new PieData(xVals, dataSet);
                // Value drawing is turned off on both the data set and the data, so no numbers are
                // drawn on the slices.
                data.setDrawValues(false);
                chart.setData(data);

                // The chart is redrawn with the new data, then the slices animate in over 2000 ms.
                chart.invalidate();
                chart.animateX(2000);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates the layout, styles the labels and chart, and then shows the loan either from
        // the arguments or after a fetch. Pay and detail navigation are wired up after that.
        rootView = inflater.inflate(R.layout.cell_dashboard_loan, container, false);

        progressBar = (CircularProgress) rootView.findViewById(R.id.progressbar);
        // GONE at start; fetchLoan makes it visible when a fetch is needed.
        progressBar.setVisibility(View.GONE);

        background = (RelativeLayout) rootView.findViewById(R.id.background);
        payLayout = (RelativeLayout) rootView.findViewById(R.id.pay_rel);
        chart = (PieChart) rootView.findViewById(R.id.chart1);
        type = (SinaTextView) rootView.findViewById(R.id.type);
        remaining = (SinaTextView) rootView.findViewById(R.id.remaining);
        remainingLabel = (SinaTextView) rootView.findViewById(R.id.remaining_tv);
        totalLoans = (SinaTextView) rootView.findViewById(R.id.total_loans);
        totalLoansLabel = (SinaTextView) rootView.findViewById(R.id.total_loans_tv);
        leftLoans = (SinaTextView) rootView.findViewById(R.id.left_loans);
        leftLoansLabel = (SinaTextView) rootView.findViewById(R.id.left_loans_tv);
        paidLoans = (SinaTextView) rootView.findViewById(R.id.paid_loans);
        paidLoansLabel = (SinaTextView) rootView.findViewById(R.id.paid_loans_tv);

        startDateLabel = (SinaTextView) rootView.findViewById(R.id.start_date_tv);
        startDate = (SinaTextView) rootView.findViewById(R.id.start_date);
        endDateLabel = (SinaTextView) rootView.findViewById(R.id.end_date_tv);
        endDate = (SinaTextView) rootView.findViewById(R.id.endt_date);

        loanPay = (SinaTextView) rootView.findViewById(R.id.loan_pay);


        type.setTextColor(getResources().getColor(R.color.color1));

        // Labels share one color; the values use their own colors, and the unpaid and paid counts
        // each get a separate one.
        remainingLabel.setTextColor(getResources().getColor(R.color.color14));
        totalLoansLabel.setTextColor(getResources().getColor(R.color.color14));
        leftLoansLabel.setTextColor(getResources().getColor(R.color.color14));
        paidLoansLabel.setTextColor(getResources().getColor(R.color.color14));

        startDateLabel.setTextColor(getResources().getColor(R.color.color14));
        endDateLabel.setTextColor(getResources().getColor(R.color.color14));

        remaining.setTextColor(getResources().getColor(R.color.color16));

        totalLoans.setTextColor(getResources().getColor(R.color.color16));

        startDate.setTextColor(getResources().getColor(R.color.color16));
        endDate.setTextColor(getResources().getColor(R.color.color16));

        leftLoans.setTextColor(getResources().getColor(R.color.color13));
        paidLoans.setTextColor(getResources().getColor(R.color.color8));
        loanPay.setTextColor(getResources().getColor(android.R.color.white));

        // A 90 percent hole with a transparent color turns the pie into a thin ring, and the loan
        // amount shows in the hole as center text.
        chart.setExtraOffsets(0, 0, 0, 0);
        chart.setDescription("");
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(getResources().getColor(android.R.color.transparent));
        chart.setHoleRadius(90f);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.setCenterTextSize(14f);
        chart.setCenterTextColor(getResources().getColor(R.color.color16));
        chart.setCenterTextTypeface(AppUtils.getSansTypeface(getActivity()));

        // Tapping a slice shows the matching total. x index 0 is the paid slice; any other index
        // shows the unpaid total.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h)
            {
                String amount;
                String prefix;
                if(e.getXIndex() == 0){
                    amount = loan.getTotalPaidAmount();
                    prefix = "مبلغ کل پرداخت شده:";
                }else{
                    amount = loan.getTotalUnpaidAmount();
                    prefix = "مبلغ کل پرداخت نشده:";
                }
                // The message is the prefix, a newline, the amount, a space and the rial string.
                // The last argument differs from the error calls, which pass 1.
                AppUtils.showMessage(getActivity(),prefix +'\n'+ amount + ' ' + getString(R.string.rial),0);
            }

            @Override
            public void onNothingSelected()
            {

            }
        });

        // Any fetch works on this same object, and it is the object that is later sent to the
        // detail screen.
        loan = getArguments().getParcelable("loan");

        boolean fetch = getArguments().getBoolean("fetch");

        // Renders at once only when the paid count is non-empty and "fetch" is false. For example,
        // countOfPaid "3" with fetch false shows the data directly, while fetch true or an empty
        // or null count starts fetchLoan.
        if (loan.getCountOfPaid() != null && loan.getCountOfPaid().length() != 0 && !fetch)
        {
            showLoanData();
        }
        else
        {
            fetchLoan();
        }

        // Each tap builds a new pay dialog for the current selectedDeposit.
        payLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dashboard setting is read again on every tap, and only its first chosen
                // entry is used.
                List<DashboardSettingRoom> oldDashboardItems = HamrahBankSinaApplication.getInstance().getDatabase().dashboardSettingDao().selectChosenDeposits();
                AppUtils.logDebug("olddashboardsize = " + oldDashboardItems.size());
                if (oldDashboardItems.size() > 0)
                {
                    String number = oldDashboardItems.get(0).getNumber();
                    AppUtils.logDebug("number = " + number);
                    // Deposit numbers are matched in the database through AppUtils.encryptDbValue,
                    // so the plain number is encrypted before the lookup.
                    List<DepositRoom> deposits = HamrahBankSinaApplication.getInstance().getDatabase().depositDao().selectByNumber(AppUtils.encryptDbValue(number));
                    AppUtils.logDebug("deposits size = " + deposits.size());
                    // With zero or several matches, selectedDeposit keeps its earlier value, which
                    // may come from a list pick or may still be null.
                    if(deposits.size() == 1)
                        selectedDeposit = deposits.get(0);
                }

                // With no deposit, an error message is shown and no dialog opens.
                if (selectedDeposit == null)
                {
                    AppUtils.showMessageRes(getActivity(), R.string.error_deposit_not_selected_dashboard, 1);
                    return;
                }

                final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_loan_pay, true);


                SinaTextView title = (SinaTextView) dialog.findViewById(R.id.cleardataTitle);
                title.setTextColor(getResources().getColor(android.R.color.black));

                final SinaButton button = (SinaButton) dialog.findViewById(R.id.button);
                button.setIcon(R.drawable.confirm);
                button.tintIcon(getContext(), R.color.iconColorWhite);
                button.setText(getString(R.string.pay));

                final SinaTextView from = (SinaTextView) dialog.findViewById(R.id.from);
                from.setText(selectedDeposit.getNumber());
                final SinaTextView balance = (SinaTextView) dialog.findViewById(R.id.balance);

                from.setTextColor(getResources().getColor(android.R.color.black));
                balance.setTextColor(getResources().getColor(android.R.color.black));

                // The current deposit is captured so the callback can tell whether the user picked
                // a different deposit while the refresh was running.
                final DepositRoom shown = selectedDeposit;
                Tasks.submitLow(new PriorityTask()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            BankService.getInstance(getActivity()).refreshDepositBalance(shown);
                            Tasks.runOnMainThread(getActivity(), new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (shown == selectedDeposit)
                                        balance.setText(shown.getAvailableBalance() + " ریال");
                                }
                            });
                        }
                        catch (ConnectionException e)
                        {

                        }
                    }
                });

                SinaTextView to = (SinaTextView) dialog.findViewById(R.id.depositCurrency);
                // Despite the variable name, this view shows the loan's fixed installment amount
                // in rials.
                to.setText(loan.getFixedGhest() + " ریال");
                to.setTextColor(getResources().getColor(android.R.color.black));

                SinaTextView amountT = (SinaTextView) dialog.findViewById(R.id.current_ghest);
                amountT.setText(loan.getCurrentGhest() + " ریال");
                amountT.setTextColor(getResources().getColor(android.R.color.black));

                SinaTextView penalty = (SinaTextView) dialog.findViewById(R.id.penalty);
                penalty.setText(loan.getPenalty() + " ریال");
                penalty.setTextColor(getResources().getColor(android.R.color.black));

                final SinaEditTextView amount = (SinaEditTextView) dialog.findViewById(R.id.amount);
                amount.setIcon(R.drawable.amount);
                amount.applyIconStyle(getContext(), R.color.iconColor1);
                amount.setHint(getString(R.string.pay_amount));
                amount.setupAmountInput();
                amount.setInputType(InputType.TYPE_CLASS_NUMBER);
                amount.setHumanReadable(true);
                // The amount field is pre-filled with the loan's payable amount, and the user can
                // edit it.
                amount.setText(loan.getPayableAmount());


                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // A disabled button ignores taps.
                        if (!button.isEnabled())
                        {
                            return;
                        }

                        // An empty amount shows an error on the field and stops here.
                        if (amount.getText().length() <= 0)
                        {
                            amount.setError(getString(R.string.error_empty));
                            return;
                        }

                        // The pay button switches to a loading state until the confirmation
                        // dialog's cancel or submit restores its icon.
                        button.showLoadingKeepText();
                        AppUtils.dismissDialog(getActivity());

                        // A separate confirmation dialog shows the source deposit, the loan number
                        // and the amount with the currency label. The payment request takes the
                        // deposit and loan number from these views and the amount from the edit field.
                        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_confirm, false);

                        final SinaTextView from = (SinaTextView) dialog.findViewById(R.id.fromTextView);
                        final SinaTextView to = (SinaTextView) dialog.findViewById(R.id.toTextView);
                        final SinaTextView amountT = (SinaTextView) dialog.findViewById(R.id.amount);
                        from.setText(selectedDeposit.getNumber());
                        to.setText(loan.getLoanNumber());
                        amountT.setText(amount.getText() + " " + getString(R.string.rial));
                        // Thousands separators are removed, so "1,250,000" becomes "1250000".
                        final String payAmount = amount.getText().toString().replaceAll(",", "");
                        final SinaButton returnButton = (SinaButton) dialog.findViewById(R.id.returnButton);
                        returnButton.setText(getString(R.string.cancel));
                        returnButton.setBackground(R.drawable.background_rect11);
                        returnButton.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View view)
                            {
                                // Cancel closes the confirmation and puts the pay button back to
                                // its icon.
                                AppUtils.dismissDialog(getActivity());
                                button.showIcon();
                            }
                        });

                        final SinaButton submitButton = (SinaButton) dialog.findViewById(R.id.submitButton);
                        submitButton.setText(getString(R.string.confirm));
                        submitButton.setIcon(R.drawable.confirm);
                        submitButton.tintIcon(getContext(), R.color.iconColorWhite);
                        submitButton.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View view)
                            {
                                // A disabled submit button ignores taps, like the pay button
                                // above.
                                if (!submitButton.isEnabled())
                                {
                                    return;
                                }

                                // The pay button's icon comes back while the submit button shows
                                // loading for the request.
                                button.showIcon();
                                submitButton.showLoadingKeepText();
                                Tasks.submitHigh(new PriorityTask()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // Commas are removed from the entered amount before
                                            // it is sent. The request runs at high priority off
                                            // the main thread.
                                            final Pair pair = BankService.getInstance(getActivity()).payLoan(from.getText().toString(), to.getText().toString(), payAmount);
                                            // On success, the result's second element is shown as
                                            // a list in a transaction report dialog, and the
                                            // amount field is cleared.
                                            Tasks.runOnMainThread(getActivity(), new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    submitButton.showIcon();
                                                    returnButton.setEnabled(true);
                                                    Dialog showDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_report3, true);
                                                    AppUtils.setupTransactionLogDialog(getActivity(), showDialog, (List) pair.second);
                                                    amount.setText("");
                                                }
                                            });
                                        }
                                        catch (final ConnectionException e)
                                        {
                                            // On failure, the buttons are restored and the
                                            // exception message is shown.
                                            Tasks.runOnMainThread(getActivity(), new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    submitButton.showIcon();
                                                    returnButton.setEnabled(true);
                                                    AppUtils.showMessage(getActivity(), e.getMessage(), 1);
                                                }
                                            });

                                        }
                                    }
                                });


                            }
                        });
                    }
                });


                // Opens a list of deposits so the user can change the payment source without
                // leaving the pay dialog.
                TextView chose = (TextView) dialog.findViewById(R.id.choose);
                chose.setText(getString(R.string.choose_deposit));
                chose.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        final Dialog dialog2 = AppUtils.createDialog(getActivity(), R.layout.dialog_dashboard_choose, true, false);

                        ListView listView = (ListView) dialog2.findViewById(R.id.listview);

                        // The list holds the deposits returned by the DAO's selectChosen query.
                        DepositTypeAdapter depositAdapter2 = new DepositTypeAdapter(getActivity(), R.layout.row_spinner2, getChosenDeposits());

                        listView.setAdapter(depositAdapter2);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                // A pick replaces the shared selection and updates the source
                                // number in the pay dialog, which is still open behind the list.
                                selectedDeposit = (DepositRoom) parent.getItemAtPosition(position);
                                from.setText(selectedDeposit.getNumber());

                                // Captured for the same staleness check as the first balance
                                // refresh, so only the latest pick's balance is shown.
                                final DepositRoom picked = selectedDeposit;
                                Tasks.submitLow(new PriorityTask()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            BankService.getInstance(getActivity()).refreshDepositBalance(picked);
                                            Tasks.runOnMainThread(getActivity(), new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    if (picked == selectedDeposit)
                                                        balance.setText(picked.getAvailableBalance() + " ریال");
                                                }
                                            });
                                        }
                                        catch (ConnectionException e)
                                        {

                                        }
                                    }
                                });

                                // Closes the list after a pick, and the balance fills in when its
                                // refresh returns.
                                AppUtils.dismissDialog(getActivity());
                            }
                        });
                    }
                });
            }
        });

        // Tapping the loan title opens the detail screen with the loan and a subtitle.
        type.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getActivity(), LoanDetailTabActivity.class);
                // The cast selects the Parcelable overload of putExtra.
                intent.putExtra("loan", (Parcelable) loan);
                intent.putExtra("subtitle", getString(R.string.loan_detail));
                AppUtils.startActivitySafely(getActivity(), intent);
                // Replaces the default activity transition with the app's enter and exit
                // animations.
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        return rootView;
    }
}
