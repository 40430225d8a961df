/*
 * Lists PFM summaries for deposits. Each row shows the deposit number, type, group, total inflow
 * and outflow, a start date in the Persian calendar, and a two-slice pie chart of inflow against
 * outflow. Rows are filled only when the adapter was built with row_pfm; for any other layout
 * getView returns the inflated view untouched. Tapping the chart opens PFMDetailActivity for that
 * row's PFM, while the chart itself ignores touch gestures.
 */
package com.ellevio.mobilebanksina.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.activity.PFMDetailActivity;
import com.ellevio.mobilebanksina.model.PFM;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class PfmAdapter extends ArrayAdapter<PFM> {

    int resource;
    Activity activity;
    List<PFM> items = null;

    public PfmAdapter(Activity context, int resource, List<PFM> items) {
        super(context, resource, items);
        this.resource = resource;
        activity = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(resource, parent, false);
        }
        final PFM pfm = items.get(position);

        // Binding depends on the layout id, so the same adapter built with another layout yields
        // blank rows.
        if (resource == R.layout.row_pfm) {

            TextView item = (TextView) view.findViewById(R.id.textView1);
            item.setText(pfm.getDeposit_number());
            item.setTextColor(activity.getResources().getColor(android.R.color.black));

            TextView group = (TextView) view.findViewById(R.id.textView3);
            group.setText(pfm.getDeposit_type().toString());

            TextView type = (TextView) view.findViewById(R.id.textView2);
            type.setText(pfm.getDeposit_group().toString());

            TextView in = (TextView) view.findViewById(R.id.in);
            in.setText(AppUtils.formatAmount("" + pfm.getTotal_in()) + " " + activity.getString(R.string.rial));
            in.setTextColor(activity.getResources().getColor(android.R.color.black));

            TextView out = (TextView) view.findViewById(R.id.out);
            out.setText(AppUtils.formatAmount("" + pfm.getTotal_out()) + " " + activity.getString(R.string.rial));
            out.setTextColor(activity.getResources().getColor(android.R.color.black));

            TextView fromDate = (TextView) view.findViewById(R.id.from_date);
            // from_date is epoch milliseconds; it goes through a Calendar into PersianDate to
            // produce a Persian-calendar date string.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(pfm.getFrom_date());
            fromDate.setText(new PersianDate(cal).getDateString());
            fromDate.setTextColor(activity.getResources().getColor(android.R.color.black));

            PieChart pieChartView = (PieChart) view.findViewById(R.id.chart1);
            pieChartView.setExtraOffsets(0, 0, 0, 0);
            pieChartView.setDescription("");
            pieChartView.setDrawHoleEnabled(false);
            pieChartView.getLegend().setEnabled(false);
            pieChartView.setUsePercentValues(true);
            // A view-level click listener is used because touch handling on the chart is turned
            // off below. The PFM is sent as the "pfm" extra, so the detail screen must read that
            // key.
            pieChartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, PFMDetailActivity.class);
                    i.putExtra("pfm", pfm);
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
            // Clearing the selection listener and disabling touch stops taps from highlighting
            // slices, leaving the click listener as the only reaction.
            pieChartView.setOnChartValueSelectedListener(null);
            pieChartView.setTouchEnabled(false);

            // Colors are matched to entries by index: the first goes to the inflow slice and the
            // second to the outflow slice.
            ArrayList<Integer> colors = new ArrayList<Integer>();
            int green = Color.rgb(29, 186, 167);
            colors.add(green);
            int red = Color.rgb(235, 145, 136);
            colors.add(red);

            ArrayList<Entry> entries = new ArrayList<>();
            // Entry index 0 is inflow and 1 is outflow; the labels list below must have the same
            // two positions for PieData.
            entries.add(new Entry(pfm.getTotal_in(), 0));
            entries.add(new Entry(pfm.getTotal_out(), 1));
            ArrayList<String> labels = new ArrayList<String>();
            labels.add("");
            labels.add("");
            PieDataSet dataset = new PieDataSet(entries, "Election Results");
            dataset.setColors(colors);
            dataset.setDrawValues(true);
            // Value styling is set on the dataset and again on the PieData, which applies it to
            // all its datasets; both settings give the same values.
            dataset.setValueTypeface(AppUtils.getSansTypeface(activity));
            dataset.setValueTextColor(activity.getResources().getColor(android.R.color.white));
            dataset.setValueTextSize(12);
            PieData data = new PieData(labels, dataset);
            data.setDrawValues(true);
            data.setValueTypeface(AppUtils.getSansTypeface(activity));
            // With percent values on, the formatter receives each slice's share, and the int cast
            // truncates it. Inflow 750 and outflow 250 give 75.0 and 25.0, shown as "%75" and
            // "%25", while a share of 66.7 shows as "%66". Locale.US keeps Western digits whatever
            // the device locale.
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return "%" + String.format(Locale.US, "%d", (int) value);
                }
            });

            data.setValueTextColor(activity.getResources().getColor(android.R.color.white));
            data.setValueTextSize(12);
            pieChartView.setData(data);

            // invalidate redraws the chart with the new data; animateX replays a 1000 ms animation
            // every time the row is bound, including when it is recycled.
            pieChartView.invalidate();
            pieChartView.animateX(1000);
        }
        return view;
    }
}
