/*
 * Turns a stored plate string into display text: the first two characters, the letter's label, the
 * three-digit part and then the region after "ایران".
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.Arrays;

/**
 * Shows a stored car plate (part1 + letter value + part2 + region) in its parts, with the
 * letter's label and the region after "ایران".
 */
public final class SinaPlateTextView extends AppCompatTextView {

    public SinaPlateTextView(Context context) {
        super(context);
        setTypeface(AppUtils.getSansTypeface(context));
    }

    public SinaPlateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppUtils.getSansTypeface(context));
    }

    public void setData(String number) {
        // A string under seven characters has no room for all the parts and is shown as it is.
        if (number.length() < 7) {
            setText(number);
            return;
        }
        // The parts are counted from the end, so the letter value may be any length; with 9
        // characters, end is 4 and the letter is characters 2 to 3.
        int end = number.length() - 5;
        String letter = number.substring(2, end);
        // The value's index in plate_text_value picks the label at the same index of
        // plate_text_key; an unknown value is shown as stored.
        int index = Arrays.asList(getResources().getStringArray(R.array.plate_text_value)).indexOf(letter);
        if (index >= 0) {
            letter = getResources().getStringArray(R.array.plate_text_key)[index];
        }
        setText(number.substring(0, 2) + " " + letter + " " + number.substring(end, end + 3) + " - ایران " + number.substring(end + 3));
    }
}
