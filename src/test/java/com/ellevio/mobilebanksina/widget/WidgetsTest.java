/*
 * Runs the Persian date picker dialog and the plate field in a Robolectric activity and checks
 * what each gives back: the picked date and the stored plate text.
 */
package com.ellevio.mobilebanksina.widget;

import android.app.Activity;
import android.app.Dialog;

import com.ellevio.mobilebanksina.AppTestCase;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.adapter.DataInfoBaseAdapter;
import com.ellevio.mobilebanksina.model.DataInfoBean;
import com.ellevio.mobilebanksina.utils.PersianDate;
import com.ellevio.mobilebanksina.widget.calendar.DatePickerDialog;
import com.ellevio.mobilebanksina.widget.calendar.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The wheel date picker and the plate field, as the screens use them.
 */
public class WidgetsTest extends AppTestCase {

    @Test
    public void datePickerGivesThePickedPersianDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // A one-element array lets the anonymous callback hand the picked date back to the test
        // method.
        final PersianDate[] picked = new PersianDate[1];
        PersianDate init = new PersianDate();
        DatePickerDialog dialog = new DatePickerDialog(activity, init, new DatePickerDialog.DatePickerCallback() {
            @Override
            public void onDateSelected(Dialog dialog, PersianDate persianDate) {
                picked[0] = persianDate;
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        }, "تاریخ");
        dialog.show();
        WheelView year = dialog.findViewById(R.id.year);
        WheelView month = dialog.findViewById(R.id.month);
        WheelView day = dialog.findViewById(R.id.day);
        // Wheel items are zero-based positions: one back on the year wheel gives the previous
        // year, month position 6 is month 7 and day position 29 is day 30.
        year.setCurrentItem(year.getCurrentItem() - 1);
        month.setCurrentItem(6);
        day.setCurrentItem(29);
        // The select button is what delivers the date to onDateSelected.
        dialog.findViewById(R.id.select).performClick();

        assertEquals(init.getYear() - 1, picked[0].getYear());
        assertEquals(7, picked[0].getMonth());
        assertEquals(30, picked[0].getDay());
    }

    @Test
    public void plateIsReadBackWhole() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        SinaPlateEditTextView plate = new SinaPlateEditTextView(activity);
        String[] keys = activity.getResources().getStringArray(R.array.plate_text_key);
        // The plate letters' keys and values come as two parallel arrays; each pair becomes one
        // spinner row.
        String[] values = activity.getResources().getStringArray(R.array.plate_text_value);
        List<DataInfoBean> items = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            items.add(new DataInfoBean(keys[i], values[i]));
        }
        plate.setAdapter(new DataInfoBaseAdapter(activity, R.layout.row_spinner_plate_text, items));
        // A stored plate is two digits, the value of a plate letter, then five digits.
        String stored = "12" + values[1] + "34567";
        plate.setPlate(stored, values);

        // setPlate must split the text and select the spinner row of the letter's value, so that
        // joining the fields in this order rebuilds the stored string.
        assertEquals(stored, plate.getEditText1() + values[plate.getSpinner().getSelectedItemPosition()]
                + plate.getEditText2() + plate.getEditText3());
    }
}
