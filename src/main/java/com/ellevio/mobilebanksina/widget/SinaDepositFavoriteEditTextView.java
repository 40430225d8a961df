/*
 * Splits one four-segment number across four favorite-aware edit fields and joins it back into a
 * single string. After XML inflation, onFinishInflate builds the child layout and registers this
 * view as each part's favorite-selection listener. It also attaches text watchers that move focus
 * forward when a part fills, move it back when a part empties, and spread pasted text containing
 * '-' or '.' over all four parts. getValue checks and joins the parts, and setSelection and
 * onCodeEntered fill them from a '-'-joined string. The part, icon and label fields are null until
 * onFinishInflate runs, so every other method must be called after inflation.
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

public final class SinaDepositFavoriteEditTextView extends RelativeLayout implements CodeCallback {

    private ImageView icon;
    private SinaTextView textView;
    private SinaFavoriteEditText firstPart;
    private SinaFavoriteEditText secondPart;
    private SinaFavoriteEditText thirdPart;
    private SinaFavoriteEditText fourthPart;
    /**
     * Joiner used by getValue and the regex passed to split in setSelection; it is only assigned
     * here, so values from this view are always '-'-joined.
     */
    private String separator = "-";
    /**
     * Category value pushed to each part and compared in onCodeEntered; within this class it keeps
     * its initial 0.
     */
    private int type = 0;
    /**
     * Kept from the constructor because onFinishInflate needs it to inflate and getValue needs it
     * to look up error strings.
     */
    private Context context;

    public SinaDepositFavoriteEditTextView(Context context) {
        super(context);
        this.context = context;
    }

    public SinaDepositFavoriteEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SinaDepositFavoriteEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Splits on '-' when present, otherwise on a literal dot, which is escaped because split takes
     * a regex where a bare '.' matches any character. Only an exact four-way split is applied:
     * "12.34.5678.9" fills 12, 34, 5678 and 9, while "12.34" leaves every part unchanged.
     */
    private void fillParts(String str) {
        String[] parts;
        if (str.contains("-"))
            parts = str.split("-");
        else
            parts = str.split("\\.");
        if (parts.length == 4) {
            firstPart.setText(parts[0]);
            secondPart.setText(parts[1]);
            thirdPart.setText(parts[2]);
            fourthPart.setText(parts[3]);
        }
    }

    /**
     * Pushes the current type to all four parts again; onFinishInflate already does this once
     * during setup.
     */
    public void applyType() {
        firstPart.setType(type);
        secondPart.setType(type);
        thirdPart.setType(type);
        fourthPart.setType(type);
    }

    public void applyIconTint(Context context, int color) {
        AppUtils.tintImage(context, icon, color);
    }

    /**
     * Each setText fires that part's watcher, so emptying the second, third and fourth parts pulls
     * focus back each time. Because the fourth part is emptied last, focus ends on the third part.
     */
    public void clear() {
        firstPart.setText("");
        secondPart.setText("");
        thirdPart.setText("");
        fourthPart.setText("");
    }

    /**
     * Ignores callbacks whose type differs from this view's type, so only matching entries reach
     * setSelection and fill the parts.
     */
    @Override
    public void onCodeEntered(String name, int type) {
        if (this.type != type) {
            return;
        }

        setSelection(name);
    }

    /**
     * Checks the parts in order and stops at the first empty one, marking it with the empty-field
     * error and returning "" so callers can test for an empty string. With parts 123, 45, 678 and
     * 9 it returns "123-45-678-9".
     */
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
        // Inflates with no parent, where the attach flag has no effect, then looks up the children
        // on the returned view and adds it as this layout's child at the end.
        View v = LayoutInflater.from(context).inflate(R.layout.custom_deposit_favorite_edittext_view, null, true);
        icon = (ImageView) v.findViewById(R.id.icon);
        textView = (SinaTextView) v.findViewById(R.id.text);
        firstPart = (SinaFavoriteEditText) v.findViewById(R.id.edittext0);
        secondPart = (SinaFavoriteEditText) v.findViewById(R.id.edittext1);
        thirdPart = (SinaFavoriteEditText) v.findViewById(R.id.edittext2);
        fourthPart = (SinaFavoriteEditText) v.findViewById(R.id.edittext3);
        firstPart.setTextColor(getResources().getColor(android.R.color.black));
        secondPart.setTextColor(getResources().getColor(android.R.color.black));
        thirdPart.setTextColor(getResources().getColor(android.R.color.black));
        fourthPart.setTextColor(getResources().getColor(android.R.color.black));
        // Each part reports favorite selections back to this view through the CodeCallback it
        // implements.
        firstPart.setFavoriteSelectionListener(this);
        secondPart.setFavoriteSelectionListener(this);
        thirdPart.setFavoriteSelectionListener(this);
        fourthPart.setFavoriteSelectionListener(this);
        firstPart.setType(type);
        secondPart.setType(type);
        thirdPart.setType(type);
        fourthPart.setType(type);
        firstPart.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once the first part has 3 or more characters, text containing '-' or '.' is
                // treated as a whole pasted number and spread by fillParts, while plain text moves
                // focus to the second part. Typing "123" jumps forward; pasting "123-45-678-9"
                // fills all four parts, and resetting this part to "123" re-runs this watcher,
                // which then moves focus on.
                if (editable.length() >= 3) {
                    if (editable.toString().contains("-") || editable.toString().contains(".")) {
                        fillParts(editable.toString());
                    } else {
                        secondPart.requestFocus();
                    }
                }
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
                // Same rule as the first part, but focus moves to the third part.
                if (editable.length() >= 3) {
                    if (editable.toString().contains("-") || editable.toString().contains(".")) {
                        fillParts(editable.toString());
                    } else {
                        thirdPart.requestFocus();
                    }
                }

                // An emptied second part sends focus back to the first part with the cursor at its
                // end, so backspacing continues there.
                if (editable.length() <= 0) {
                    firstPart.requestFocus();
                    firstPart.setSelection(firstPart.getText().length());
                }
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
                // The third part holds the long segment, so it moves forward at 8 characters
                // instead of 3.
                if (editable.length() >= 8) {
                    if (editable.toString().contains("-") || editable.toString().contains(".")) {
                        fillParts(editable.toString());
                    } else {
                        fourthPart.requestFocus();
                    }
                }

                // An emptied third part returns focus to the second part, with the cursor at its
                // end.
                if (editable.length() <= 0) {
                    secondPart.requestFocus();
                    secondPart.setSelection(secondPart.getText().length());
                }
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
                // With no separator, any fourth character is removed again, which caps this part
                // at 3. The shortened setText re-runs this watcher with 3 characters and does
                // nothing more, so typing "1234" leaves "123" with the cursor at the end.
                if (editable.length() >= 4) {
                    if (editable.toString().contains("-") || editable.toString().contains(".")) {
                        fillParts(editable.toString());
                    } else {
                        fourthPart.setText(editable.toString().substring(0, editable.length() - 1));
                        fourthPart.setSelection(fourthPart.getText().length());
                    }
                }

                // An emptied fourth part returns focus to the third part, with the cursor at its
                // end.
                if (editable.length() <= 0) {
                    thirdPart.requestFocus();
                    thirdPart.setSelection(thirdPart.getText().length());
                }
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

    /**
     * Splits on the separator used as a regex; '-' has no special meaning there, so "123-45-678-9"
     * fills the parts directly. Any other number of segments leaves the parts unchanged.
     */
    public void setSelection(String name) {
        String[] parts = name.split(separator);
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
