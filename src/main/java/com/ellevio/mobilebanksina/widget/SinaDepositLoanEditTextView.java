/*
 * Four-part number entry built from plain edit fields, with length caps of 3, 3, 8 and 3 and a
 * validation pattern from AppUtils instead of favorites. onFinishInflate inflates the child layout
 * and applies the caps. It also attaches watchers that drop the last character when a part stops
 * matching the pattern, advance focus when a part is full, and step back when a part empties. The
 * separator mode set by useDotSeparator or useDashSeparator decides how getValue joins the parts
 * and how setSelection splits a string. The part fields exist only after onFinishInflate, so other
 * methods must be called after XML inflation.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;

import java.util.regex.Matcher;

public final class SinaDepositLoanEditTextView extends RelativeLayout {
    private ImageView icon;
    private SinaTextView textView;
    private SinaEditText firstPart;
    private SinaEditText secondPart;
    private SinaEditText thirdPart;
    private SinaEditText fourthPart;

    /**
     * When true, setSelection passes separator to split unchanged; when false, it splits on an
     * escaped dot. The two separator methods keep this flag in step with separator.
     */
    private boolean useDash = true;
    private String separator = "-";
    private Context context;

    public SinaDepositLoanEditTextView(Context context) {
        super(context);
        this.context = context;
    }

    public SinaDepositLoanEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SinaDepositLoanEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Uses validation pattern 3 from AppUtils; Matcher.matches requires the whole text to match,
     * not just a piece of it.
     */
    private boolean matchesPattern(CharSequence charSequence) {
        Matcher matcher = AppUtils.getValidationPattern(3).matcher(charSequence);
        return matcher.matches();
    }

    public void applyIconTint(Context context, int color) {
        AppUtils.tintImage(context, icon, color);
    }

    public void clear() {
        firstPart.setText("");
        secondPart.setText("");
        thirdPart.setText("");
        fourthPart.setText("");
    }

    /**
     * Switches to dot mode, which affects later getValue joins and setSelection splits but not
     * text already in the parts.
     */
    public void useDotSeparator() {
        useDash = false;
        separator = ".";
    }

    public void useDashSeparator() {
        useDash = true;
        separator = "-";
    }

    public String getValue() {
        if (firstPart.getText().toString().length() <= 0) {
            firstPart.setError(context.getString(R.string.error_empty));
            return "";
        }
        if (secondPart.getText().toString().length() <= 0) {
            secondPart.setError(context.getString(R.string.error_empty));
            return "";
        }
        if (thirdPart.getText().toString().length() <= 0) {
            thirdPart.setError(context.getString(R.string.error_empty));
            return "";
        }
        if (fourthPart.getText().toString().length() <= 0) {
            fourthPart.setError(context.getString(R.string.error_empty));
            return "";
        }
        return firstPart.getText().toString() + separator + secondPart.getText().toString() + separator + thirdPart.getText().toString() + separator + fourthPart.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates with no parent, looks up the children on the returned view, and adds that view
        // as this layout's child at the end.
        View v = LayoutInflater.from(context).inflate(R.layout.custom_deposit_loan_edittext_view, null, true);
        icon = (ImageView) v.findViewById(R.id.icon);
        textView = (SinaTextView) v.findViewById(R.id.text);
        firstPart = (SinaEditText) v.findViewById(R.id.edittext0);
        secondPart = (SinaEditText) v.findViewById(R.id.edittext1);
        thirdPart = (SinaEditText) v.findViewById(R.id.edittext2);
        fourthPart = (SinaEditText) v.findViewById(R.id.edittext3);
        // LengthFilter also applies to setText, so each part never holds more than its cap and the
        // forward-focus checks below fire only once a part is full.
        firstPart.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        secondPart.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        thirdPart.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        fourthPart.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        firstPart.setTextColor(getResources().getColor(android.R.color.black));
        secondPart.setTextColor(getResources().getColor(android.R.color.black));
        thirdPart.setTextColor(getResources().getColor(android.R.color.black));
        fourthPart.setTextColor(getResources().getColor(android.R.color.black));
        firstPart.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text that no longer matches loses its last character. That setText re-enters
                // this watcher, so trimming repeats one character at a time until the text matches
                // or is empty. Matching text of 3 characters moves focus to the second part.
                if (!matchesPattern(editable)) {
                    if (firstPart != null && firstPart.getText().toString().length() > 0) {
                        firstPart.setText(firstPart.getText().toString().substring(0, firstPart.getText().toString().length() - 1));
                        firstPart.setSelection(firstPart.getText().toString().length());
                    }
                } else if (editable.length() >= 3)
                    secondPart.requestFocus();
            }
        });
        secondPart.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!matchesPattern(editable)) {
                    if (secondPart != null && secondPart.getText().toString().length() > 0) {
                        secondPart.setText(secondPart.getText().toString().substring(0, secondPart.getText().toString().length() - 1));
                        secondPart.setSelection(secondPart.getText().toString().length());
                    }
                    // Returning after a trim means the focus logic below runs only in the
                    // re-entered call, on matching text.
                    return;
                }

                // A full second part (3 characters) moves focus forward; an empty one falls
                // through to refocus the first part with the cursor at its end.
                if (editable.length() >= 3)
                    thirdPart.requestFocus();

                // Any non-empty text stops here, so focus moves back only when the part is empty.
                if (editable.length() > 0)
                    return;

                firstPart.requestFocus();
                firstPart.setSelection(firstPart.getText().length());
            }
        });
        thirdPart.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!matchesPattern(editable)) {
                    if (thirdPart != null && thirdPart.getText().toString().length() > 0) {
                        thirdPart.setText(thirdPart.getText().toString().substring(0, thirdPart.getText().toString().length() - 1));
                        thirdPart.setSelection(thirdPart.getText().toString().length());

                    }
                    return;
                }


                // The third part advances only at 8 characters, its cap.
                if (editable.length() >= 8)
                    fourthPart.requestFocus();

                if (editable.length() > 0)
                    return;

                secondPart.requestFocus();
                secondPart.setSelection(secondPart.getText().length());
            }
        });
        fourthPart.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!matchesPattern(editable)) {
                    if (fourthPart != null && fourthPart.getText().toString().length() > 0) {
                        fourthPart.setText(fourthPart.getText().toString().substring(0, fourthPart.getText().toString().length() - 1));
                        fourthPart.setSelection(fourthPart.getText().toString().length());

                    }
                    return;
                }

                // The fourth part has no forward move; once emptied, it sends focus back to the
                // third part.
                if (editable.length() > 0)
                    return;

                thirdPart.requestFocus();
                thirdPart.setSelection(thirdPart.getText().length());
            }
        });
        addView(v);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        firstPart.setEnabled(enabled);
        secondPart.setEnabled(enabled);
        thirdPart.setEnabled(enabled);
        fourthPart.setEnabled(enabled);
    }

    /**
     * Errors from callers are shown on the fourth part only.
     */
    public void setError(String error) {
        fourthPart.setError(error);
    }

    public void setIcon(int icon) {
        this.icon.setImageResource(icon);
    }

    public void setSelection(String name) {
        String[] parts;
        if (useDash)
            parts = name.split(separator);
        else
            parts = name.split("\\.");
        if (parts.length == 4) {
            firstPart.setText(parts[0]);
            secondPart.setText(parts[1]);
            thirdPart.setText(parts[2]);
            fourthPart.setText(parts[3]);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
