/*
 * Wraps a text field in a layout with an icon, a colored underline, a password toggle and an info
 * label, and offers input modes that each attach a TextWatcher to reformat text as it is typed:
 * amounts with separators, grouped card numbers, an IR-prefixed code, a 09-prefixed mobile number
 * and a slash-split value. Child views exist only after onFinishInflate inflates the layout, so
 * setup calls must come after it. Each formatting watcher detaches itself before writing to the
 * field and re-attaches afterwards, so its own write does not call it again. The underline color
 * follows focus and errors, and the hint and errors are spoken aloud through a text-to-speech
 * instance.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gata.gatatts.CGataTTS;
import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.async.PriorityTask;
import com.ellevio.mobilebanksina.async.Tasks;
import com.ellevio.mobilebanksina.utils.AmountFormatter;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.ErrorSpan;
import com.ellevio.mobilebanksina.utils.MaskedPasswordTransformation;
import com.ellevio.mobilebanksina.utils.PlainTextTransformation;

public final class SinaEditTextView extends RelativeLayout {
    private ImageView icon;
    private TextInputLayout inputLayout;
    private TextInputEditText editText;
    private ImageView passwordVisibility;
    private ImageView line;
    private SinaTextView info;
    /**
     * Kept because the watchers and onFinishInflate need it for inflation, strings and posting
     * back to the main thread.
     */
    private Context context;
    /**
     * Set by the key listener when the last key down was delete; the amount watcher reads it to
     * skip reformatting on that edit and then clears it.
     */
    private boolean deleting = false;
    /**
     * When true, the amount watcher also writes a formatted copy of the amount with the currency
     * word into the info label.
     */
    private boolean humanReadable;

    public SinaEditTextView(Context context) {
        super(context);

        this.context = context;
    }

    public SinaEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public SinaEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    // remembers whether the last key pressed was delete
    private boolean handleKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events update the flag, and returning false lets the field go on to handle
        // the key normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            deleting = (keyCode == KeyEvent.KEYCODE_DEL);
        }

        return false;
    }

    /**
     * Starts hidden, matching the hide icon set in onFinishInflate; the toggle's click listener
     * flips it.
     */
    private boolean passwordVisible = false;

    private void hidePassword() {
        passwordVisible = false;
        passwordVisibility.setImageResource(R.drawable.username_hide);
        editText.setTransformationMethod(MaskedPasswordTransformation.getInstance());
        // Moves the cursor to the end so it stays after the last character once the transformation
        // is swapped.
        setSelection(editText.getText().length());
    }

    private void showPassword() {
        passwordVisible = true;
        passwordVisibility.setImageResource(R.drawable.username_show);
        editText.setTransformationMethod(PlainTextTransformation.getInstance());
        setSelection(editText.getText().length());
    }

    /**
     * Restores the focused underline color after any edit, which clears the error color set by
     * setError as soon as the user types.
     */
    private TextWatcher colorResetWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            line.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.color17)));
        }
    };

    private void addColorWatcher() {
        // Removing first keeps at most one registration, since this runs on every focus gain.
        editText.removeTextChangedListener(colorResetWatcher);
        editText.addTextChangedListener(colorResetWatcher);
    }

    private TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            line.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.color17)));
            // The digits are taken once and shared by the background label task and the rewrite
            // below.
            final String digits = AppUtils.stripNonDigits(editText.getText().toString());
            if (humanReadable) {
                // Label formatting runs on a background task and posts its result back to the main
                // thread, where views may be changed.
                Tasks.submitHigh(new PriorityTask() {
                    @Override
                    public void run() {
                        try {
                            // An empty field clears the label; other parse failures are logged and
                            // the label keeps its previous text.
                            final String text = digits.isEmpty() ? "" : AmountFormatter.format(Long.parseLong(digits)) + " " + "ریال";
                            Tasks.runOnMainThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    info.setText(text);
                                }
                            });
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    }
                });

            }
            // After a delete key the text is left unformatted for this edit, and the flag is
            // cleared so the next edit formats again.
            if (!deleting) {
                try {
                    // The watcher detaches itself while it writes, because setText would otherwise
                    // call afterTextChanged again and recurse.
                    editText.removeTextChangedListener(this);
                    if (digits != null && !digits.equals("")) {
                        if (digits.startsWith(".")) {
                            editText.setText("0.");
                        }
                        if (digits.startsWith("0") && !digits.startsWith("0.")) {
                            editText.setText("");
                        }

                        // The field is rewritten with separators and the cursor is then put at the
                        // end, since setText does not keep it there.
                        editText.setText(AppUtils.addThousandSeparators(digits));
                        editText.setSelection(editText.getText().toString().length());
                    }
                    editText.addTextChangedListener(this);
                    deleting = false;
                } catch (Exception e) {
                    AppUtils.logException(e);
                    deleting = false;
                    editText.addTextChangedListener(this);
                }
            } else {
                deleting = false;
            }

        }
    };

    private void addAmountWatcher() {
        editText.addTextChangedListener(amountWatcher);
    }

    private TextWatcher cardNumberWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            line.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.color17)));
            // Spaces and every other non-digit are dropped, so the grouping spaces added on the
            // last pass do not count toward the length.
            String input = s.toString().replaceAll(" ", "").replaceAll("[^\\d]", "");
            // Only the last character is cut, so a seventeenth digit typed at the end is rejected:
            // 17 digits become the first 16.
            if (input.length() >= 17) {
                input = input.substring(0, input.length() - 1);
            }
            // At exactly 16 digits the Luhn check runs; on failure the error is shown and the info
            // label cleared, but the text is still kept and grouped.
            if (input.length() == 16) {
                if (!AppUtils.isLuhnValid(input)) {
                    setError(context.getString(R.string.error_invalid_card_number));
                    setInfo("");
                }
            }
            input = AppUtils.spaceEvery4(input);

            // The grouped text is written with the watcher detached, the cursor is moved to the
            // end, and the watcher is re-attached.
            removeCardNumberWatcher();
            setText(input);
            editText.setTextKeepState(input);
            Selection.setSelection(editText.getText(), input.length());
            addCardNumberWatcher();
        }
    };

    private void addCardNumberWatcher() {
        editText.addTextChangedListener(cardNumberWatcher);
    }

    private void removeCardNumberWatcher() {
        editText.removeTextChangedListener(cardNumberWatcher);
    }

    private TextWatcher dollarWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            line.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.color17)));
            // Text matching the pattern, which must begin with a dollar sign, is left alone; any
            // other text is rebuilt from its digits as two digits, a slash and two digits.
            if (!s.toString().matches("^\\$((\\,\\d{3})*|(\\d+))(\\/\\d{2})?$")) {
                String userInput = "" + s.toString().replaceAll("[^\\d]", "");
                StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                // Leading zeros are dropped while more than three digits remain, then the digits
                // are left-padded to four. Typing 5 gives 0005 and then 00/05; a further 6 gives
                // 00056, trimmed to 056, padded to 0056, giving 00/56.
                while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                    cashAmountBuilder.deleteCharAt(0);
                }
                while (cashAmountBuilder.length() < 4) {
                    cashAmountBuilder.insert(0, '0');
                }

                cashAmountBuilder.insert(cashAmountBuilder.length() - 2, '/');

                // With five or more digits only the first four are kept: 12345 becomes 123/45,
                // then 1234, then 12/34.
                if (cashAmountBuilder.length() > 5) {
                    String capped = cashAmountBuilder.toString().replace("/", "").substring(0, 4);
                    cashAmountBuilder = new StringBuilder(capped.substring(0, 2) + "/" + capped.substring(2));
                }

                removeDollarWatcher();
                setText(cashAmountBuilder.toString());
                editText.setTextKeepState(cashAmountBuilder.toString());
                Selection.setSelection(editText.getText(), cashAmountBuilder.toString().length());
                addDollarWatcher();
            }
        }
    };

    private void addDollarWatcher() {
        editText.addTextChangedListener(dollarWatcher);
    }

    private void removeDollarWatcher() {
        editText.removeTextChangedListener(dollarWatcher);
    }

    private TextWatcher ibanWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            line.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.color17)));
            String input = s.toString();

            // A field holding only IR is cleared and set back to IR with the cursor placed before
            // it.
            if (input.equals("IR")) {
                removeIbanWatcher();
                setText("");
                editText.setTextKeepState("");
                editText.setText("IR");
                Selection.setSelection(editText.getText(), 0);
                addIbanWatcher();
                return;
            }

            // Past 26 characters the last one is cut, which keeps IR plus up to 24 more.
            if (input.length() >= 27) {
                input = input.substring(0, input.length() - 1);
                removeIbanWatcher();
                setText(input);
                editText.setTextKeepState(input);
                Selection.setSelection(editText.getText(), input.length());
                addIbanWatcher();
            }

            // Text that lost its IR prefix gets it back and keeps only its digits: 123 becomes
            // IR123, and R5 becomes IR5. Both this and the length cut can run on the same edit.
            if (!input.startsWith("IR")) {
                input = "IR" + input.replaceAll("[^\\d]", "");
                removeIbanWatcher();
                setText(input);
                editText.setTextKeepState(input);
                Selection.setSelection(editText.getText(), input.length());
                addIbanWatcher();
            }
        }
    };

    private void addIbanWatcher() {
        editText.addTextChangedListener(ibanWatcher);
    }

    private void removeIbanWatcher() {
        editText.removeTextChangedListener(ibanWatcher);
    }

    private TextWatcher mobileWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            line.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.color17)));
            String input = s.toString();

            // Fewer than two characters, an empty field included, are replaced by 09 with the
            // cursor at its end.
            if (input.length() < 2) {
                removeMobileWatcher();
                editText.setTextKeepState("09");
                Selection.setSelection(editText.getText(), editText.getText().length());
                addMobileWatcher();
                return;
            }

            // The replaceFirst removes at most one leading 0 and then one leading 9 before 09 is
            // added: 9123 and 0123 both become 09123, while x12 becomes 09x12.
            if (!input.startsWith("09")) {
                removeMobileWatcher();
                input = "09" + input.replaceFirst("^0?9?", "");
                editText.setTextKeepState(input);
                Selection.setSelection(editText.getText(), editText.getText().length());
                addMobileWatcher();
            }
        }
    };

    private void addMobileWatcher() {
        editText.addTextChangedListener(mobileWatcher);
    }

    private void removeMobileWatcher() {
        editText.removeTextChangedListener(mobileWatcher);
    }

    public void showKeyboard() {
        // Focus is taken first so the soft keyboard attaches to this field.
        editText.requestFocus();
        InputMethodManager inputMethodManager = HamrahBankSinaApplication.getInstance().getInputMethodManager();
        inputMethodManager.showSoftInput(editText, 0);
    }

    public void applyIconStyle(Context context, int icon) {
        AppUtils.tintImage(context, this.icon, icon);
    }

    /**
     * The 15-character limit counts every character in the field, separators included.
     */
    public void setupAmountInput() {
        addAmountWatcher();
        setMax(15);
    }

    public void showPasswordToggle() {
        // Starts masked; the toggle icon then switches between states through the click listener
        // set in onFinishInflate.
        editText.setTransformationMethod(MaskedPasswordTransformation.getInstance());
        passwordVisibility.setVisibility(View.VISIBLE);
    }

    public void enableCardNumberInput() {
        addCardNumberWatcher();
    }

    public void enableDollarInput() {
        addDollarWatcher();
    }

    public void disableFocus() {
        // The field can no longer take focus but still receives clicks.
        editText.setFocusable(false);
        editText.setClickable(true);
    }

    public void disableInput() {
        // Unlike disableFocus, this also disables the field and drops its key listener, so no
        // typing reaches it.
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setEnabled(false);
        editText.setKeyListener(null);
    }

    public TextInputEditText getEditText() {
        return editText;
    }

    public String getText() {
        // Persian digits are turned into ASCII digits before returning; other characters, such as
        // separators or spaces, stay in.
        return AppUtils.persianToEnglishDigits(editText.getText().toString());
    }

    public void resetInfoTypeface() {
        if (!isInEditMode()) {
            inputLayout.setTypeface(null);
        }
    }

    public void resetEditTypeface() {
        if (!isInEditMode()) {
            editText.setTypeface(null);
        }
    }

    public void resetToMobilePrefix() {
        // The prefix is written before the watcher is attached, so this write is not run through
        // it.
        editText.setText("09");
        addMobileWatcher();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every child-view field is null until this inflation, so the public methods that touch
        // them must be called after it.
        View _this = LayoutInflater.from(context).inflate(R.layout.custom_edittext_view, this, true);

        inputLayout = (TextInputLayout) _this.findViewById(R.id.text_input);
        editText = (TextInputEditText) _this.findViewById(R.id.edittext);
        editText.setTextColor(getResources().getColor(android.R.color.black));
        editText.setTypeface(AppUtils.getSansTypeface(context));
        editText.setGravity(Gravity.LEFT);
        editText.setSoundEffectsEnabled(true);
        inputLayout.setTypeface(AppUtils.getSansTypeface(context));
        icon = (ImageView) _this.findViewById(R.id.icon);
        passwordVisibility = (ImageView) _this.findViewById(R.id.password_visibility);
        line = (ImageView) _this.findViewById(R.id.line);
        info = (SinaTextView) _this.findViewById(R.id.info);

        passwordVisibility.setVisibility(View.GONE);
        passwordVisibility.setImageResource(R.drawable.username_hide);

        // Sets the underline to the focused or unfocused color to match the field's state at
        // inflation.
        if (editText.hasFocus()) {
            addColorWatcher();
            line.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.color17)));
        } else {
            line.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.color14)));
        }

        // Gaining focus speaks the hint, registers the color watcher and brightens the underline;
        // losing focus dims it.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // read the hint aloud when the field gains focus
                    CGataTTS.getInstance().speak(inputLayout.getHint().toString());
                    addColorWatcher();
                    line.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.color17)));
                } else {
                    line.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.color14)));
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Turn off the autofill services
            AutofillManager afm = HamrahBankSinaApplication.getInstance().getAutofillManager();
            afm.disableAutofillServices();

            // Tell our view not to even be a part of the evaluation: Could
            // also be set in XML.
            editText.setImportantForAutofill(
                    View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        // clicking the view focuses the field and opens the keyboard
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });

        // Each tap flips between masked and plain text and swaps the icon to match.
        passwordVisibility.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    hidePassword();
                } else {
                    showPassword();
                }
            }
        });

        // Key events reach handleKey before the field handles them, so the delete flag is set
        // before the amount watcher reacts to the edit.
        editText.setOnKeyListener((View v, int keyCode, KeyEvent event) -> handleKey(v, keyCode, event));
    }

    public void setError(String error) {
        // The message is wrapped in red font markup and an ErrorSpan; the field then takes focus,
        // the underline turns to the error color, and the hint and message are spoken together.
        SpannableString spannable = new SpannableString(Html.fromHtml("<font color='red'>" + error + "</font>"));
        spannable.setSpan(new ErrorSpan(false), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        editText.setError(spannable);
        editText.requestFocus();
        line.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.color3)));
        CGataTTS.getInstance().speak(inputLayout.getHint().toString() + " " + error);
    }

    public void setHint(String hint) {
        inputLayout.setHint(hint);
    }

    public void setHumanReadable(boolean humanReadable) {
        this.humanReadable = humanReadable;
    }

    public void setIcon(int icon) {
        this.icon.setImageResource(icon);
    }

    public void setInfo(String info) {
        this.info.setText(info);
    }

    public void setInfoVisible(boolean visible) {
        this.info.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setInputType(int inputType) {
        // TYPE_CLASS_NUMBER opens the phone keypad but accepts only digits, with no sign or
        // decimal point; the number-and-password combination becomes a numeric password field with
        // the same digit limit; any other type is passed through unchanged.
        switch (inputType) {
            case InputType.TYPE_CLASS_NUMBER: this.editText.setInputType(InputType.TYPE_CLASS_PHONE);
                this.editText.setKeyListener(DigitsKeyListener.getInstance(false, false));
                break;
            case InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD: this.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                this.editText.setKeyListener(DigitsKeyListener.getInstance(false, false));
                break;
            default: this.editText.setInputType(inputType);
        }
    }

    public void setMax(int max) {
        // Replaces any filters set before with this single length filter.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(max);
        editText.setFilters(fArray);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    /**
     * Lays the text out left to right whatever the screen's direction, for Latin input such as an
     * e-mail address.
     */
    public void setLeftToRight() {
        editText.setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    public void setSingleLine(Boolean singleLine) {
        this.editText.setSingleLine(singleLine);
    }

    public void setText(String text) {
        this.editText.setText(text);
    }
}
