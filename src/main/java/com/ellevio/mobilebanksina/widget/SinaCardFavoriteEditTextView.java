/*
 * Card-number input built from the same favorite-field layout as the bill input, with default type
 * 1 and a text watcher that groups digits in fours separated by spaces. A key listener records
 * whether the last key press was delete, and the watcher reads that flag to skip formatting while
 * the user erases. When bank lookup is enabled, a complete 16-digit number is checked with the
 * Luhn rule and either marks an error or shows the bank name in the info line. Child views exist
 * only after onFinishInflate, which also resets the lookup flag to false, so enableBankLookup must
 * be called after inflation.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.CodeCallback;
import com.ellevio.mobilebanksina.utils.AppUtils;

public final class SinaCardFavoriteEditTextView extends RelativeLayout implements CodeCallback {

    private final Context context;
    private ImageView icon;
    private SinaTextView hintText;
    private SinaFavoriteEditText editText;
    private SinaTextView infoText;
    private int type = 1;
    /**
     * Set on each key-down: true only for the delete key. The watcher skips grouping while it is
     * true; the 16-digit path and the empty-text path reset it.
     */
    private boolean deleting = false;
    private boolean bankLookupEnabled;


    public SinaCardFavoriteEditTextView(Context context) {
        super(context);
        this.context = context;
    }


    public SinaCardFavoriteEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SinaCardFavoriteEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    /**
     * Always returns false so the key event still reaches the field's normal handling.
     */
    private boolean handleKeyDown(TextView v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            deleting = keyCode == KeyEvent.KEYCODE_DEL;
        }
        return false;
    }

    // Groups the card number digits with spaces and, when enabled, validates it and shows the bank name.
    private final TextWatcher textWatcher = new TextWatcher() {

        boolean isAdding = false;


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // True when the edit removed or replaced existing characters (before > 0); a plain
            // inserted character leaves it false.
            isAdding = before != 0;
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s.length() > 0) {
                // The text goes through the AppUtils digit conversion before its length is
                // measured.
                final String input0 = AppUtils.persianToEnglishDigits(s.toString());
                final int length = input0.length();
                // Above 20 characters the text is stripped to digits only; otherwise it keeps its
                // spaces so the grouping check below can use the raw length.
                StringBuilder output = new StringBuilder(length > 20 ? input0.replaceAll(" ", "").replaceAll("[^\\d]", "") : input0);
                if (!deleting) {
                    if (output.length() <= 19) {
                        // A length that is a multiple of 5 means a digit was just typed after a
                        // full group: "12345" (length 5) gets a space inserted before its last
                        // character, giving "1234 5", and "1234 56789" becomes "1234 5678 9".
                        // Skipped when the change replaced text.
                        if ((length % 5) == 0) {
                            if (isAdding) {
                                return;
                            }
                            output.insert(length - 1, " ");
                            // The watcher stays attached here, so setText runs it again on the
                            // spaced text before this pass returns.
                            editText.setText(output);
                            editText.setSelection(editText.getText().length());
                            return;
                        }
                        // Digits only, with spaces and any other characters removed, for the
                        // length check and lookup.
                        String input = output.toString().replaceAll(" ", "").replaceAll("[^\\d]", "");
                        if (bankLookupEnabled) {
                            // The lookup runs only on exactly 16 digits; shorter input is left as
                            // typed.
                            if (input.length() == 16) {
                                if (!AppUtils.isLuhnValid(input)) {
                                    setError(context.getString(R.string.error_invalid_card_number));
                                    setInfo("");

                                } else {
                                    String bankName = AppUtils.getBankNameFromCard(input);
                                    if (bankName != null) {
                                        setInfo("بانک " + bankName);

                                    } else {
                                        setInfo("");
                                    }
                                }
                                // The watcher is detached while the grouped text is written back
                                // so the rewrite does not start another formatting pass, then
                                // reattached with the cursor at the end.
                                String input2 = AppUtils.spaceEvery4(input);
                                removeTextWatcher();
                                editText.setTextKeepState(input2);
                                Selection.setSelection(editText.getText(), input2.length());
                                addTextWatcher();
                                deleting = false;
                            }

                        }
                    } else {
                        // More than 19 characters drops the last one, holding the field at 16
                        // digits plus three spaces, such as "1234 5678 9012 3456".
                        final String input = output.substring(0, output.length() - 1);
                        editText.setText(input);
                        editText.setSelection(editText.length());
                    }

                }
            } else {
                // An empty field clears the delete flag and hides the info line.
                deleting = false;
                setInfo("");
            }
        }

    };


    private void addTextWatcher() {
        editText.addTextChangedListener(textWatcher);
    }

    private void removeTextWatcher() {
        editText.removeTextChangedListener(textWatcher);
    }

    public void resetType() {
        // -1 is also sent to the edit field; onCodeEntered then matches only callbacks that report
        // -1.
        type = -1;
        editText.setType(-1);
    }

    public void tintIcon(Context context, int color) {
        AppUtils.tintImage(context, icon, color);
    }


    @Override
    public void onCodeEntered(String code, int typeFind) {
        if (type == typeFind) {
            setSelection(code);
        }
    }


    public void clearText() {
        editText.setText("");
    }


    public void enableBankLookup() {
        bankLookupEnabled = true;
    }

    public void applyType() {
        // Sends the current type to the edit field again without changing it.
        editText.setType(type);
    }

    public String getInfo() {
        return infoText.getText().toString();
    }

    public String getValue() {
        if (editText.getText().toString().length() > 0) {
            return editText.getText().toString();
        } else {
            editText.setError(context.getString(R.string.error_empty));
        }
        return "";
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = LayoutInflater.from(context).inflate(R.layout.custom_card_favorite_edittext_view, null, true);
        // Lookup is off after every inflation, so enableBankLookup only has an effect when called
        // after this point.
        bankLookupEnabled = false;
        icon = view.findViewById(R.id.icon);
        hintText = view.findViewById(R.id.text);
        editText = view.findViewById(R.id.edittext0);
        editText.setTextColor(getResources().getColor(android.R.color.black));
        editText.setFavoriteSelectionListener(this);
        editText.setType(type);
        infoText = view.findViewById(R.id.info);
        infoText.setVisibility(GONE);
        // Attached once here; the two private helpers detach and reattach it around internal
        // rewrites so it stays registered once.
        addTextWatcher();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setOnKeyListener((v, keyCode, event) -> handleKeyDown((TextView) v, keyCode, event));
        addView(view);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    public void setError(String error) {

        editText.setError(error);
    }

    public void setIcon(int drawable) {
        icon.setImageResource(drawable);
    }

    public void setInfo(String hint) {
        // Blank or whitespace-only text hides the info line instead of showing empty text.
        if (hint.trim().equals("")) {
            infoText.setVisibility(View.GONE);
        } else {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(hint);
        }

    }


    public void setSelection(String text) {
        editText.setText(text);
    }

    public void setText(String text) {
        // Writes to the label above the field, not the input; setSelection is the method that
        // writes the input.
        hintText.setText(text);
    }

    public void setType(int type) {
        // Keeps this view's type and the edit field's type equal so onCodeEntered matches what the
        // field reports.
        this.type = type;
        editText.setType(type);
    }


}
