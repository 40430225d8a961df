/*
 * Compound widget that inflates a spinner layout into itself and exposes the inner spinner, icon,
 * label and info text through small delegating setters and getters. The child views are looked up
 * only in onFinishInflate, so every other method needs inflation to have finished first.
 * initAmountListener can turn the info text into a live, formatted echo of the selected amount.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AmountFormatter;
import com.ellevio.mobilebanksina.utils.AppUtils;

public final class SinaSpinnerView extends RelativeLayout {

    private ImageView line, icon;
    private SinaTextView text, info;
    private Spinner spinner;
    /**
     * Kept from the constructor so onFinishInflate can build a LayoutInflater.
     */
    private Context context;

    public SinaSpinnerView(Context context) {
        super(context);
        this.context = context;
    }

    public SinaSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SinaSpinnerView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.context = context;
    }

    /**
     * Installs a listener that rewrites info on every selection; a Spinner keeps a single
     * item-selected listener, so this replaces one set through setOnItemSelectedListener, and a
     * later call to that method replaces this one.
     */
    public void initAmountListener() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items must be Strings, or this cast throws.
                String amount = (String) parent.getItemAtPosition(position);

                // An empty item clears the info text; otherwise the item goes through
                // AppUtils.stripNonDigits, is parsed as a long, is formatted and gets a fixed
                // suffix.
                if (amount.length() != 0) {
                    amount = AppUtils.stripNonDigits(amount);
                    // If parsing or formatting throws, the exception is dropped and info keeps its
                    // previous text.
                    try {
                        Long val = Long.parseLong(amount);
                        amount = AmountFormatter.format(val) + " \u0631\u06cc\u0627\u0644";
                        info.setText(amount);
                    } catch (Exception e) {
                    }
                } else {
                    info.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Unlike setIcon, the image goes through AppUtils.tintImage with the given context.
     */
    public void setIconWithContext(Context context, int resource) {
        AppUtils.tintImage(context, icon, resource);
    }

    public Object getSelectedItem() {
        return spinner.getSelectedItem();
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public Spinner getSpinner() {
        return spinner;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout's children are added to this view and the returned
        // root is this view itself, so the lookups below search its own children.
        View rootView = inflater.inflate(R.layout.custom_spinner_view, this, true);

        // These fields stay null until this runs, so any setter or getter called earlier fails
        // with a NullPointerException.
        line = (ImageView) rootView.findViewById(R.id.line);
        icon = (ImageView) rootView.findViewById(R.id.icon);
        text = (SinaTextView) rootView.findViewById(R.id.text);
        info = (SinaTextView) rootView.findViewById(R.id.info);
        spinner = (Spinner) rootView.findViewById(R.id.spinner);
    }

    public void setAdapter(SpinnerAdapter spinnerAdapter) {
        spinner.setAdapter(spinnerAdapter);
    }

    public void setIcon(int resource) {
        icon.setImageResource(resource);
    }

    public void setInfo(String string) {
        info.setText(string);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }

    public void setText(String string) {
        text.setText(string);
    }

    public void setTextVisible(boolean flag) {
        // GONE also removes the label's space from the layout, not only its drawing.
        text.setVisibility(flag ? VISIBLE : GONE);
    }
}
