/*
 * Dialog that picks a date with three wheels for year, month and day and reports it through
 * DatePickerCallback. The constructor builds the wheels around initDate, with the year wheel
 * spanning yearRange years on either side of the current year, and wires one shared listener so
 * that moving any wheel calls refreshDays. refreshDays rebuilds the day wheel for the selected
 * month and year, keeping the chosen day within range. Select reads the wheels back into a new
 * PersianDate, and cancel just forwards to the callback.
 */
package com.ellevio.mobilebanksina.widget.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.SinaTextView;
import com.ellevio.mobilebanksina.widget.calendar.wheel.ArrayWheelAdapter;
import com.ellevio.mobilebanksina.widget.calendar.wheel.NumericWheelAdapter;
import com.ellevio.mobilebanksina.widget.calendar.wheel.OnWheelChangedListener;
import com.ellevio.mobilebanksina.widget.calendar.wheel.WheelView;

public final class DatePickerDialog extends Dialog {

    /**
     * Both methods receive this dialog, so the receiver can dismiss it.
     */
    public interface DatePickerCallback {
        void onDateSelected(Dialog dialog, PersianDate persianDate);
        void onCancel(Dialog dialog);
    }

    private Context context;
    private SinaTextView titleView;
    /**
     * Number of years shown before and after the current year; refreshDays also uses it to turn a
     * year-wheel index back into a year.
     */
    private int yearRange = 40;

    /**
     * Day labels from the latest refreshDays call, one per day of the selected month.
     */
    String[] dayLabels;

    public DatePickerDialog(Context context, PersianDate initDate, final DatePickerCallback callback, String title) {
        super(context);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        View parent = inflater.inflate(R.layout.dialog_date_picker, null);
        // Dialog requires the title feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(parent);

        titleView = (SinaTextView) parent.findViewById(R.id.date_picker_title);
        titleView.setText(title);

        SinaTextView select = (SinaTextView) parent.findViewById(R.id.select);
        SinaTextView cancel = (SinaTextView) parent.findViewById(R.id.deny);

        final WheelView year = (WheelView) parent.findViewById(R.id.year);
        final WheelView month = (WheelView) parent.findViewById(R.id.month);
        // Month and day wheels wrap from the last item back to the first.
        month.setCyclic(true);

        final WheelView day = (WheelView) parent.findViewById(R.id.day);
        day.setCyclic(true);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // rebuild the day list whenever any wheel changes
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                refreshDays(year, month, day);
            }
        };

        // The same listener is added to all three wheels, so any change rebuilds the day list.
        day.addChangingListener(listener);

        // month
        PersianDate nowDate = new PersianDate();
        int module = nowDate.getMonth(); // now month
        int curModule = initDate.getMonth();

        String monthNames[] =
                {"\u0641\u0631\u0648\u0631\u062f\u064a\u0646", "\u0627\u0631\u062f\u064a\u0628\u0647\u0634\u062a",
                        "\u062e\u0631\u062f\u0627\u062f", "\u062a\u064a\u0631", "\u0645\u0631\u062f\u0627\u062f",
                        "\u0634\u0647\u0631\u064a\u0648\u0631", "\u0645\u0647\u0631", "\u0622\u0628\u0627\u0646",
                        "\u0622\u0630\u0631", "\u062f\u06cc", "\u0628\u0647\u0645\u0646", "\u0627\u0633\u0641\u0646\u062f"};
        // Twelve month labels, where wheel index i stands for month i + 1; the adapter also gets
        // the zero-based index of the current month.
        month.setViewAdapter(new ArrayWheelAdapter(context, monthNames, module - 1));
        month.setCurrentItem(curModule - 1);
        month.addChangingListener(listener);

        int curlendarYearNow = initDate.getYear();
        int curYearNow = nowDate.getYear();
        // Years run from current - yearRange to current + yearRange, 81 values; initDate's year is
        // placed at its offset from the lowest, so with yearRange 40 a year two below the current
        // one lands on index 38.
        year.setViewAdapter(new NumericWheelAdapter(context, curYearNow - yearRange, curYearNow + yearRange, yearRange));
        year.setCurrentItem(curlendarYearNow - (curYearNow - yearRange));
        year.addChangingListener(listener);
        // Runs before the day is set so the day wheel already has labels sized for the initial
        // month and year.
        refreshDays(year, month, day);

        int curDays = initDate.getDay();
        day.setCurrentItem(curDays - 1);

        select.setTextColor(context.getResources().getColor(R.color.color8));

        // set listener
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianDate date = new PersianDate();
                int findPosYear = year.getCurrentItem();
                View yearTextView = year.getItemView(findPosYear);
                // The year is parsed from the displayed label rather than recomputed from the
                // index.
                int yearNow = Integer.valueOf((String) ((TextView) yearTextView).getText());

                // Wheel indexes are zero-based, so one is added to get month and day numbers.
                date.setDate(yearNow, month.getCurrentItem() + 1, day.getCurrentItem() + 1);
                callback.onDateSelected(DatePickerDialog.this, date);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel(DatePickerDialog.this);
            }
        });

    }

    /**
     * Rebuilds the day wheel from the month and year wheels and returns a PersianDate built from
     * the current selection.
     */
    PersianDate refreshDays(WheelView year, WheelView month, WheelView day) {
        PersianDate dateNumStr = new PersianDate();
        int n = 31;

        // Index 11 is the last month, with 30 days in a leap year and 29 otherwise; its year is
        // the current year minus yearRange plus the wheel index, matching the year adapter's lower
        // bound. Indexes 6 to 10 get 30 days and 0 to 5 get 31.
        if (month.getCurrentItem() == 11) {
            if (dateNumStr.isLeapYear(dateNumStr.getYear() - yearRange + year.getCurrentItem())) {
                dayLabels = new String[30];
                n = 30;
            } else {
                dayLabels = new String[29];
                n = 29;
            }
        } else {
            if ((month.getCurrentItem() > 5) && (month.getCurrentItem() < 11)) {
                dayLabels = new String[30];
                n = 30;
            } else {
                dayLabels = new String[31];
                n = 31;
            }
        }

        for (int i = 0; i < dayLabels.length; i++) {
            // Labels are 1 to n, converted with AppUtils.englishToPersianDigits.
            dayLabels[i] = AppUtils.englishToPersianDigits((String.valueOf((i + 1))));
        }

        int findPosYear = year.getCurrentItem();
        View yearTextView = year.getItemView(findPosYear);
        String yearNow = (String) ((TextView) yearTextView).getText();

        // The adapter also gets today's zero-based day index.
        day.setViewAdapter(new ArrayWheelAdapter(context, dayLabels, dateNumStr.getDay() - 1));
        // Keeps the chosen day in range: index 30 (day 31) moving into a 30-day month becomes
        // min(30, 31) - 1 = 29, which is day 30.
        day.setCurrentItem(Math.min(n, day.getCurrentItem() + 1) - 1, true);
        dateNumStr.setDate(Integer.valueOf(yearNow), month.getCurrentItem() + 1,
                day.getCurrentItem());
        return dateNumStr;
    }
}
