/*
 * Shows one deposit as a dashboard card with its number, type and balance, plus a line chart of up
 * to ten stored balance summaries; tapping a point opens a dialog with that summary. onCreateView
 * sets up the views, then reads the stored summaries on a background task. Back on the main
 * thread, it either fetches summaries from the bank service (when none are stored or the "fetch"
 * argument is true) or draws the chart at once. showChart rebuilds the chart from the database,
 * hands it to the main thread, then refreshes the deposit balance and rewrites the header texts.
 */
package com.ellevio.mobilebanksina.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ellevio.mobilebanksina.BankService;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.DepositDetailTabActivity;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.DepositSummaryRoom;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.CircularProgress;
import com.ellevio.mobilebanksina.widget.SinaTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class DepositDashboardFragment extends BaseTabFragment {
    private View rootView;
    private LineChart lineChart;
    private CircularProgress progressBar;
    private SinaTextView balanceTv;
    private SinaTextView depositNumberTv;
    private SinaTextView amountTv;
    private SinaTextView typeTv;
    /**
     * Taken from the "deposit" argument in onCreateView and read by the sync, the chart, the
     * header texts and the card click; the header texts are set from it again once
     * refreshDepositBalance returns.
     */
    private DepositRoom deposit;
    /**
     * Dialog of the most recently tapped chart point; each new tap dismisses the previous dialog
     * before building another.
     */
    private Dialog summaryDialog;
    private LinearLayout contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false inflates against the container's layout parameters without attaching the
        // view, since the fragment framework adds the returned view itself.
        rootView = inflater.inflate(R.layout.cell_dashboard_deposit, container
                , false);
        lineChart = (LineChart) rootView.findViewById(R.id.chart1);
        depositNumberTv = (SinaTextView) rootView.findViewById(R.id.deposit_number_tv);
        balanceTv = (SinaTextView) rootView.findViewById(R.id.deposit_amount_tv);
        amountTv = (SinaTextView) rootView.findViewById(R.id.amount);
        typeTv = (SinaTextView) rootView.findViewById(R.id.type);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.lin);
        progressBar = (CircularProgress) rootView.findViewById(R.id.progressbar);
        depositNumberTv.setTextColor(getResources().getColor(android.R.color.white));
        balanceTv.setTextColor(getResources().getColor(android.R.color.white));
        amountTv.setTextColor(getResources().getColor(R.color.color10));
        typeTv.setTextColor(getResources().getColor(R.color.color10));
        lineChart.getLegend().setEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDescription("");
        lineChart.setHighlightPerTapEnabled(true);
        lineChart.setExtraLeftOffset(5);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTypeface(AppUtils.getSansTypeface(this.getActivity()));
        xAxis.setTextColor(this.getResources().getColor(R.color.color1));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Labels are turned vertical so the formatted dates along the bottom do not overlap each
        // other.
        xAxis.setLabelRotationAngle(-90);
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(getResources().getColor(android.R.color.transparent));
        // A skip count of 0 draws every x label, so each of the up-to-ten points gets its date.
        xAxis.setLabelsToSkip(0);

        // Only the left axis carries balance labels; the right one is switched off so the values
        // are not shown twice.
        lineChart.getAxisRight().setEnabled(false);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTypeface(AppUtils.getSansTypeface(this.getActivity()));
        leftAxis.setTextColor(getResources().getColor(android.R.color.white));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setGridColor(getResources().getColor(R.color.colorPalette3));
        leftAxis.setGridLineWidth(1f);
        leftAxis.setTextSize(10f);
        leftAxis.setZeroLineColor(getResources().getColor(android.R.color.transparent));
        // The axis value is truncated to an int before formatting, so 1234567.8 is passed to
        // formatAmount as "1234567" and fractions never appear on the axis.
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return AppUtils.formatAmount("" + (int) value);
            }
        });

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // The entry's data is the DepositSummaryRoom that showChart attached with setData,
                // so this cast holds for every point drawn by this fragment.
                DepositSummaryRoom depositSummaryRoom = (DepositSummaryRoom) e.getData();
                // Dismisses any dialog left open by an earlier tap so that only one summary dialog
                // is shown at a time.
                if (summaryDialog != null) {
                    AppUtils.dismissDialog(getActivity());
                    summaryDialog = null;
                }
                summaryDialog = AppUtils.createDialog(getActivity(), R.layout.dialog_deposit_summary, true);
                ((ImageView) summaryDialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.dismissDialog(getActivity());
                    }
                });
                SinaTextView depositNumber = (SinaTextView) summaryDialog.findViewById(R.id.deposit_number);
                depositNumber.setText(depositSummaryRoom.getDeposit_number());
                depositNumber.setTextColor(getResources().getColor(android.R.color.black));
                SinaTextView balance = (SinaTextView) summaryDialog.findViewById(R.id.balance);
                balance.setText(depositSummaryRoom.getBalance() + " " + getString(R.string.rial));
                balance.setTextColor(getResources().getColor(android.R.color.black));
                SinaTextView variz_count = (SinaTextView) summaryDialog.findViewById(R.id.variz_count);
                variz_count.setText(depositSummaryRoom.getVariz_count());
                variz_count.setTextColor(getResources().getColor(android.R.color.black));
                SinaTextView bardasht_count = (SinaTextView) summaryDialog.findViewById(R.id.bardasht_count);
                bardasht_count.setText(depositSummaryRoom.getBardasht_count());
                bardasht_count.setTextColor(getResources().getColor(android.R.color.black));
                SinaTextView variz_amount = (SinaTextView) summaryDialog.findViewById(R.id.variz_amount);
                variz_amount.setText(depositSummaryRoom.getVariz_amount() + " " + getString(R.string.rial));
                variz_amount.setTextColor(getResources().getColor(android.R.color.black));
                SinaTextView bardasht_amount = (SinaTextView) summaryDialog.findViewById(R.id.bardasht_amount);
                bardasht_amount.setText(depositSummaryRoom.getBardasht_amount() + " " + getString(R.string.rial));
                bardasht_amount.setTextColor(getResources().getColor(android.R.color.black));
                SinaTextView date = (SinaTextView) summaryDialog.findViewById(R.id.date);
                // The part before "T" is split on "-", so "2020-08-02T10:30:00" becomes year 2020,
                // month 8, day 2 for setDate; the chart's x labels use the same parsing.
                String formattedDate = depositSummaryRoom.getDate();
                PersianDate pdate = new PersianDate();
                String[] pdateSplit = formattedDate.split("T")[0].split("-");
                pdate.setDate(Integer.parseInt(pdateSplit[0]), Integer.parseInt(pdateSplit[1]), Integer.parseInt(pdateSplit[2]));
                date.setText(pdate.format());
                date.setTextColor(getResources().getColor(android.R.color.black));
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Both values come from the fragment's arguments; getBoolean returns false when "fetch" is
        // missing, which leaves the choice to whether any summaries are stored.
        deposit = getArguments().getParcelable("deposit");
        final boolean fetch = getArguments().getBoolean("fetch");
        AppUtils.logDebug("fetch = " + fetch);
        // The database query runs on a background task, and only the decision and the resulting UI
        // work return to the main thread.
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                final List<DepositSummaryRoom> summaries = HamrahBankSinaApplication.getInstance().getDatabase().depositSummaryDao().selectByDepositForDashboard(deposit.getNumber());
                Tasks.runOnMainThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // A network fetch is made when nothing is stored or a refresh is
                        // requested; otherwise the stored summaries are charted directly.
                        if (summaries.size() == 0 || fetch) {
                            fetchSummaryWithRetry();
                        } else {
                            showChart();
                        }
                    }
                });
            }
        });

        // Tapping the card content opens the detail screen for the same deposit, passing it as a
        // Parcelable extra along with a subtitle.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DepositDetailTabActivity.class);
                intent.putExtra("deposit", (Parcelable) deposit);
                intent.putExtra("subtitle", getString(R.string.deposit_detail));
                AppUtils.startActivitySafely(getActivity(), intent);
                // Called right after starting the activity, so the custom enter and exit
                // animations apply to this transition.
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        return rootView;
    }

    /**
     * Hides the chart and card content behind the progress bar, then syncs and charts on a
     * background task; showChart makes the content visible again.
     */
    private void fetchSummaryWithRetry() {
        progressBar.setVisibility(View.VISIBLE);
        lineChart.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        // up to three attempts, one second apart
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {
                // Only a ConnectionException leads to another attempt, and showChart runs only
                // after a sync returns without throwing.
                try {
                    syncSummaries();
                    showChart();
                } catch (ConnectionException e) {
                    AppUtils.logException(e);
                    try {
                        // The pause blocks this background task's thread; an interrupt during it
                        // ends the retries.
                        Thread.sleep(1000);
                        syncSummaries();
                        showChart();
                    } catch (ConnectionException e1) {
                        AppUtils.logException(e1);
                        try {
                            Thread.sleep(1000);
                            syncSummaries();
                            showChart();
                        } catch (ConnectionException e2) {
                            AppUtils.logException(e2);
                        } catch (InterruptedException e3) {
                            AppUtils.logException(e3);
                            // Restores the interrupt flag, which the caught InterruptedException
                            // had cleared, so code further up the thread can still see the
                            // interrupt.
                            Thread.currentThread().interrupt();
                        }
                    } catch (InterruptedException e2) {
                        AppUtils.logException(e2);
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
    }

    /**
     * Asks the bank service for this deposit's summaries between a start time and the current
     * time, both formatted with formatTimestamp; 777600000 ms is 9 × 86,400,000 ms.
     */
    private void syncSummaries() throws ConnectionException {
        Date lastSummaryDate = new Date();
        // nine days back
        lastSummaryDate.setTime(lastSummaryDate.getTime() - 777600000);
        AppUtils.logDebug("Summary time last = " + AppUtils.formatTimestamp(lastSummaryDate.getTime()));
        AppUtils.logDebug("Summary time now = " + AppUtils.formatTimestamp(new Date().getTime()));
        BankService.getInstance(getActivity()).fetchSummaries(deposit, AppUtils.formatTimestamp(lastSummaryDate.getTime()), AppUtils.formatTimestamp(new Date().getTime()));
    }


    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Left empty, so this fragment contributes no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Builds the chart data from the database on a background task, posts it and the header texts
     * to the main thread, and then starts a separate balance refresh.
     */
    private void showChart() {
        Tasks.submitHigh(new PriorityTask() {
            @Override
            public void run() {


                final Activity activity = getActivity();
                // A null activity means the fragment is no longer attached, so there is nothing to
                // draw into and no resources to read.
                if (activity == null) {
                    return;
                }
                ArrayList<Entry> yVals = new ArrayList<Entry>();
                ArrayList<String> xValsDateString = new ArrayList<String>();
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

                List<DepositSummaryRoom> summary = HamrahBankSinaApplication.getInstance().getDatabase().depositSummaryDao().selectByDepositForDashboard(deposit.getNumber());

                // The stored list is reversed before the cap below, so with 12 rows the chart
                // shows the DAO's rows 11 down to 2.
                Collections.reverse(summary);


                // At most ten points are drawn; fewer stored rows give fewer points, and an empty
                // list gives an empty data set.
                int max = Math.min(summary.size(), 10);
                for (int i = 0; i < max; i++) {
                    Entry entry;
                    float newValue;
                    try {
                        // Any exception while parsing a balance is logged and the point is plotted
                        // at 0 instead of being dropped, so the x indices stay aligned with the
                        // date labels.
                        newValue = Float.parseFloat(AppUtils.stripNonDigits(summary.get(i).getBalance()));
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        newValue = 0;
                    }
                    // The x index i pairs this entry with the label at position i in
                    // xValsDateString, which the next loop fills in the same order.
                    yVals.add(entry = new Entry(newValue, i));
                    entry.setData(summary.get(i));
                }

                for (int i = 0; i < max; i++) {
                    PersianDate persianDate = new PersianDate();
                    String[] pdate = summary.get(i).getDate().split("T")[0].split("-");
                    persianDate.setDate(Integer.parseInt(pdate[0]), Integer.parseInt(pdate[1]), Integer.parseInt(pdate[2]));
                    xValsDateString.add(persianDate.format());
                }

                LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
                set1.setColor(Color.WHITE);
                set1.setCircleColor(activity.getResources().getColor(R.color.color17));
                set1.setFillColor(activity.getResources().getColor(R.color.color17));
                set1.setLineWidth(2.0f);
                set1.setCircleRadius(5.0f);
                set1.setDrawCircleHole(false);
                set1.setDrawValues(false);
                set1.setDrawFilled(false);

                dataSets.add(set1);

                // Takes the date labels as x values together with the single data set, so label
                // count and entry count are both the capped max.
                LineData data = new LineData(xValsDateString, dataSets);


                final LineData d = data;
                // View changes must run on the main thread; the chart data was built above, off
                // that thread.
                Tasks.runOnMainThread(activity, new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        typeTv.setText(deposit.getType().toString());
                        depositNumberTv.setText(deposit.getNumber());
                        balanceTv.setText(deposit.getBalance());
                        contentLayout.setVisibility(View.VISIBLE);
                        lineChart.setVisibility(View.VISIBLE);
                        lineChart.setData(d);
                        // Draws the line from left to right over 2000 ms.
                        lineChart.animateX(2000);

                    }
                });


                // Runs after the chart has been posted, so a slow or failed refresh never delays
                // drawing; on a ConnectionException only the log entry is written and the header
                // keeps its earlier texts.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            BankService.getInstance(activity).refreshDepositBalance(deposit);
                            Tasks.runOnMainThread(activity, new Runnable() {
                                @Override
                                public void run() {
                                    typeTv.setText(deposit.getType().toString());
                                    depositNumberTv.setText(deposit.getNumber());
                                    balanceTv.setText(deposit.getBalance());
                                }
                            });
                        } catch (ConnectionException e) {
                            AppUtils.logException(e);
                        }
                    }
                });

            }
        });
    }
}
