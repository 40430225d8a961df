/*
 * A loan-number input made of four SinaFavoriteEditText fields, inflated from a layout in
 * onFinishInflate and joined with "." by getValue. Every field uses favorite type 6 and reports
 * selections to this view, so picking a suggestion in any field splits the dotted loan number
 * across all four. Text watchers move focus forward when a field reaches its length (4, 3 and 8
 * characters), move it back when a field is emptied, and spread pasted text containing "-" or "."
 * over the fields. All field references stay null until onFinishInflate has run, so this view
 * works only when inflated from XML.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.CodeCallback;
import com.ellevio.mobilebanksina.utils.AppUtils;

/**
 * Acts as the CodeCallback for its own four fields.
 */
public final class SinaLoanFavoriteEditTextView extends RelativeLayout implements CodeCallback {

    private SinaFavoriteEditText firstEditText, secondEditText, thirdEditText, fourthEditText;

    private SinaTextView textView;
    private ImageView icon;
    /**
     * Used only when getValue joins the fields; setSelection splits on a literal dot as well.
     */
    private String separator = ".";

    // loan favorites
    private int favoriteType = 6;
    /**
     * Used for inflation and for error strings in getValue.
     */
    private Context context;


    /**
     * The constructors only store the context; the child views are created later in
     * onFinishInflate.
     */
    public SinaLoanFavoriteEditTextView(Context context) {
        super(context);
        this.context = context;

    }

    public SinaLoanFavoriteEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public SinaLoanFavoriteEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    /**
     * Splits on "." unless the text contains "-". For example, "1234.567.12345678.123" gives four
     * parts, while mixed separators such as "1234-567.1234" give fewer. Any count other than four
     * leaves the fields unchanged. Each setText here fires that field's own watcher.
     */
    private void fillFields(String value) {
        String pattern;
        if (!value.contains("-")) pattern = "\\.";
        else pattern = "-";
        String[] array = value.split(pattern);
        if (array.length == 4) {
            firstEditText.setText(array[0]);
            secondEditText.setText(array[1]);
            thirdEditText.setText(array[2]);
            fourthEditText.setText(array[3]);
        }
    }

    public void clearFields() {
        firstEditText.setText("");
        secondEditText.setText("");
        thirdEditText.setText("");
        fourthEditText.setText("");
    }

    public void applyIconStyle(Context context, int colorType) {
        AppUtils.tintImage(context, this.icon, colorType);
    }

    /**
     * Ignores callbacks whose type is not the loan type, then splits the selected value into the
     * fields.
     */
    @Override
    public void onCodeEntered(String number, int type) {
        AppUtils.logDebug("setselection1");
        if (favoriteType != type) return;
        setSelection(number);
    }

    /**
     * Calls setType again on all four fields, which reloads the loan suggestions from the
     * database.
     */
    public void applyFavoriteTypes() {

        firstEditText.setType(favoriteType);
        secondEditText.setType(favoriteType);
        thirdEditText.setType(favoriteType);
        fourthEditText.setType(favoriteType);
    }


    public String getValue() {

        if (firstEditText.getText().toString().length() <= 0) {
            firstEditText.setError(context.getString(R.string.error_empty));

            return "";

        } else if (secondEditText.getText().toString().length() <= 0) {
            secondEditText.setError(context.getString(R.string.error_empty));

            return "";

        } else if (thirdEditText.getText().toString().length() <= 0) {
            thirdEditText.setError(context.getString(R.string.error_empty));
            return "";
        } else if (fourthEditText.getText().toString().length() <= 0) {
            fourthEditText.setError(context.getString(R.string.error_empty));
            return "";
        } else {
            return firstEditText.getText().toString() + separator + secondEditText.getText().toString() + separator + thirdEditText.getText().toString() + separator + fourthEditText.getText().toString();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated without a parent, so layout params on the layout's root are dropped; the root
        // is added as a child at the end of this method.
        View rootview = LayoutInflater.from(context).inflate(R.layout.custom_loan_favorite_edittext_view, null, true);
        icon = (ImageView) rootview.findViewById(R.id.icon);
        textView = (SinaTextView) rootview.findViewById(R.id.text);
        firstEditText = (SinaFavoriteEditText) rootview.findViewById(R.id.edittext0);
        secondEditText = (SinaFavoriteEditText) rootview.findViewById(R.id.edittext1);
        thirdEditText = (SinaFavoriteEditText) rootview.findViewById(R.id.edittext2);
        fourthEditText = (SinaFavoriteEditText) rootview.findViewById(R.id.edittext3);
        // Black text overrides the colour that SinaFavoriteEditText sets in initialize.
        firstEditText.setTextColor(getResources().getColor(android.R.color.black));
        secondEditText.setTextColor(getResources().getColor(android.R.color.black));
        thirdEditText.setTextColor(getResources().getColor(android.R.color.black));
        fourthEditText.setTextColor(getResources().getColor(android.R.color.black));
        // Registers the listener before setType, so every click handler installed later finds it
        // set.
        firstEditText.setFavoriteSelectionListener(this);
        secondEditText.setFavoriteSelectionListener(this);
        thirdEditText.setFavoriteSelectionListener(this);
        fourthEditText.setFavoriteSelectionListener(this);
        firstEditText.setType(favoriteType);
        secondEditText.setType(favoriteType);
        thirdEditText.setType(favoriteType);
        fourthEditText.setType(favoriteType);

        firstEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Four or more characters without a separator move focus on; text with "-" or "."
                // is treated as a whole pasted number.
                if (s.length() >= 4) {
                    if (!s.toString().contains("-") && !s.toString().contains(".")) secondEditText.requestFocus();
                    else {
                        fillFields(s.toString());
                    }
                }
            }
        });
        secondEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The second field advances after three characters.
                if (s.length() >= 3) {
                    if (!s.toString().contains("-") && !s.toString().contains(".")) thirdEditText.requestFocus();
                    else {
                        fillFields(s.toString());
                    }
                }
                // Emptying a field moves focus back with the cursor at the end of the previous
                // field, so backspace continues across fields.
                if (s.length() <= 0) {
                    firstEditText.requestFocus();
                    firstEditText.setSelection(firstEditText.getText().length());
                }
            }
        });
        thirdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The third field advances after eight characters.
                if (s.length() >= 8) {
                    if (!s.toString().contains("-") && !s.toString().contains(".")) fourthEditText.requestFocus();
                    else {
                        fillFields(s.toString());
                    }
                }
                if (s.length() <= 0) {
                    secondEditText.requestFocus();
                    secondEditText.setSelection(secondEditText.getText().length());
                }
            }
        });
        fourthEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 4) {
                    // The fourth field is capped at three characters: typing "1234" trims it to
                    // "123". The second watcher run at length 3 stops the trimming.
                    if (!s.toString().contains("-") && !s.toString().contains(".")) {
                        fourthEditText.setText(s.toString().substring(0, s.length() - 1));
                        fourthEditText.setSelection(fourthEditText.getText().length());
                    } else {
                        fillFields(s.toString());
                    }
                }
                if (s.length() <= 0) {
                    thirdEditText.requestFocus();
                    thirdEditText.setSelection(thirdEditText.getText().length());
                }
            }
        });
        // Until this runs, the view has no visible children.
        this.addView(rootview);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the four fields in step with the container's enabled state.
        firstEditText.setEnabled(enabled);
        secondEditText.setEnabled(enabled);
        thirdEditText.setEnabled(enabled);
        fourthEditText.setEnabled(enabled);
    }

    /**
     * Errors always show on the fourth field, which also takes focus.
     */
    public void setError(String errorMessage) {
        fourthEditText.setError(errorMessage);
    }


    public void setIcon(int resourceID) {
        icon.setImageResource(resourceID);
    }

    public void setSelection(String value) {
        String[] array = value.split("\\.");
        AppUtils.logDebug("setselection2");
        if (array.length == 4) {
            AppUtils.logDebug("setselection3");
            firstEditText.setText(array[0]);
            secondEditText.setText(array[1]);
            thirdEditText.setText(array[2]);
            fourthEditText.setText(array[3]);
        }
    }

    /**
     * Sets the label text view, not the number fields.
     */
    public void setText(String value) {
        textView.setText(value);
    }
}
