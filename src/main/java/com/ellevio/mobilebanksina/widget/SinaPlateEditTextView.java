package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ellevio.mobilebanksina.adapter.DataInfoBaseAdapter;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.Arrays;

/**
 * Car plate entered in its parts: two digits, the letter (a spinner), three digits and the
 * two-digit region. The stored form is part1 + letter value + part2 + part3.
 */
public final class SinaPlateEditTextView extends LinearLayout {

    private SinaEditText editText1;
    private SinaEditText editText2;
    private SinaEditText editText3;
    private Spinner spinner;

    public SinaPlateEditTextView(Context context) {
        super(context);
        initialize(context);
    }

    public SinaPlateEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Laid out left to right as the plate itself reads.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        editText1 = createPart(context, 2);
        spinner = new Spinner(context);
        editText2 = createPart(context, 3);
        editText3 = createPart(context, 2);
        addView(editText1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        addView(editText2, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        addView(editText3, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
    }

    private static SinaEditText createPart(Context context, int length) {
        SinaEditText part = new SinaEditText(context);
        part.setInputType(InputType.TYPE_CLASS_NUMBER);
        part.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        part.setGravity(Gravity.CENTER);
        return part;
    }

    public String getEditText1() {
        return AppUtils.persianToEnglishDigits(editText1.getText().toString());
    }

    public String getEditText2() {
        return AppUtils.persianToEnglishDigits(editText2.getText().toString());
    }

    public String getEditText3() {
        return AppUtils.persianToEnglishDigits(editText3.getText().toString());
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void setAdapter(DataInfoBaseAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public void setError1(String error) {
        editText1.setError(error);
    }

    public void setError2(String error) {
        editText2.setError(error);
    }

    public void setError3(String error) {
        editText3.setError(error);
    }

    /**
     * Splits a stored plate back into the fields: the first two digits, the letter value between
     * them and the last five digits, which are the three-digit part and the region. values are the
     * letters' stored values in the spinner's order; an unknown letter leaves the spinner as it is.
     */
    public void setPlate(String number, String[] values) {
        if (number == null || number.length() < 7) {
            return;
        }
        int end = number.length() - 5;
        editText1.setText(number.substring(0, 2));
        editText2.setText(number.substring(end, end + 3));
        editText3.setText(number.substring(end + 3));
        int index = Arrays.asList(values).indexOf(number.substring(2, end));
        if (index >= 0) {
            spinner.setSelection(index);
        }
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }
}
