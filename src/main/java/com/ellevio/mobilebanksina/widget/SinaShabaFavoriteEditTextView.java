/*
 * Fills itself, once the XML inflation ends, with an icon, a label and a SinaFavoriteEditText from
 * a shared layout, and registers itself as that field's favorite selection listener. The field is
 * bound to suggestion list type 2, and a picked code of that type is written into the input. Every
 * method that touches icon, hintText or editText needs onFinishInflate to have run first, because
 * those fields are assigned only there.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.CodeCallback;
import com.ellevio.mobilebanksina.utils.AppUtils;

/**
 * IBAN (Sheba) field whose suggestions are the saved IBANs. The value is given back with the
 * "IR" prefix and without spaces.
 */
public final class SinaShabaFavoriteEditTextView extends RelativeLayout implements CodeCallback {

    /**
     * Kept for inflating the layout and reading the empty-input error text.
     */
    private final Context context;
    private ImageView icon;
    private SinaTextView hintText;
    private SinaFavoriteEditText editText;
    /**
     * The suggestion list of SinaFavoriteEditText that holds IBANs.
     */
    private final int type = 2;

    public SinaShabaFavoriteEditTextView(Context context) {
        super(context);
        this.context = context;
    }

    public SinaShabaFavoriteEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SinaShabaFavoriteEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void applyIconStyle(Context context, int color) {
        AppUtils.tintImage(context, icon, color);
    }

    /**
     * Loads the saved IBANs again into the suggestion list.
     */
    public void setupFavorites() {
        editText.setType(type);
    }

    public void clear() {
        editText.setText("");
    }

    @Override
    public void onCodeEntered(String code, int typeFind) {
        // The listener may report codes of other suggestion types; only type 2 fills the input.
        if (type == typeFind) {
            setSelection(code);
        }
    }

    /**
     * Empty input shows an error on the field and gives "". "IR" is added when the user typed
     * only the 24 digits.
     */
    public String getValue() {
        // Persian digits become Latin ones, spaces are dropped and the text is upper-cased, so
        // "ir12 0170 …" gives "IR120170…".
        String value = AppUtils.persianToEnglishDigits(editText.getText().toString()).replaceAll(" ", "").toUpperCase();
        if (value.length() <= 0) {
            editText.setError(context.getString(R.string.error_empty));
            return "";
        }
        // A 24-digit entry such as "120170000000123456789012" becomes
        // "IR120170000000123456789012"; text already starting with "IR" is kept as it is.
        return value.startsWith("IR") ? value : "IR" + value;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With a null root the inflated view is returned unattached, and addView below attaches
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_card_favorite_edittext_view, null, true);
        icon = view.findViewById(R.id.icon);
        hintText = view.findViewById(R.id.text);
        editText = view.findViewById(R.id.edittext0);
        editText.setTextColor(getResources().getColor(android.R.color.black));
        editText.setFavoriteSelectionListener(this);
        editText.setType(type);
        view.findViewById(R.id.info).setVisibility(GONE);
        addView(view);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Input happens in the inner field, so it follows the enabled state of this container.
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    public void setError(String error) {
        editText.setError(error);
    }

    public void setIcon(int drawable) {
        icon.setImageResource(drawable);
    }

    public void setSelection(String text) {
        editText.setText(text);
    }

    /**
     * Sets the label, not the input; setSelection sets the input.
     */
    public void setText(String text) {
        hintText.setText(text);
    }
}
