/*
 * Builds a mobile-number field out of the shared favorite-field layout. onFinishInflate adds that
 * layout as the only child and wires its icon, label and SinaFavoriteEditText into the fields.
 * Picks from the suggestion list come back through onCodeEntered and are copied in only when they
 * carry this field's type 7. The getters and setters use the inflated children, so they work only
 * after inflation. A view made with new never runs onFinishInflate, so its children stay null.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.listener.CodeCallback;
import com.ellevio.mobilebanksina.utils.AppUtils;

/**
 * Mobile number field whose suggestions are the saved mobile numbers and contacts' mobiles.
 */
public final class SinaMobileFavoriteEditTextView extends RelativeLayout implements CodeCallback {

    private final Context context;
    private ImageView icon;
    private SinaTextView hintText;
    private SinaFavoriteEditText editText;
    /**
     * The suggestion list of SinaFavoriteEditText that holds mobile numbers.
     */
    private final int type = 7;

    public SinaMobileFavoriteEditTextView(Context context) {
        super(context);
        this.context = context;
    }

    public SinaMobileFavoriteEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SinaMobileFavoriteEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void applyIconStyle(Context context, int color) {
        AppUtils.tintImage(context, icon, color);
    }

    /**
     * Loads the saved mobile numbers again into the suggestion list.
     */
    public void setupFavorites() {
        // onFinishInflate does not call setType here, so this is the call that hands type 7 to the
        // edit text.
        editText.setType(type);
    }

    @Override
    public void onCodeEntered(String code, int typeFind) {
        // A callback may carry another field's type; only type 7 fills this field, and any other
        // type is ignored.
        if (type == typeFind) {
            setSelection(code);
        }
    }

    public String getText() {
        // Persian digits typed in the field are turned into Latin digits before the text is
        // returned.
        return AppUtils.persianToEnglishDigits(editText.getText().toString());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With a null parent the inflated root comes back detached, and addView below makes it
        // this layout's only child.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_card_favorite_edittext_view, null, true);
        icon = view.findViewById(R.id.icon);
        hintText = view.findViewById(R.id.text);
        editText = view.findViewById(R.id.edittext0);
        editText.setTextColor(getResources().getColor(android.R.color.black));
        // Registering this view as the CodeCallback is what lets a chosen suggestion reach
        // onCodeEntered.
        editText.setFavoriteSelectionListener(this);
        // The shared layout's info view is not used by this field, so it is hidden.
        view.findViewById(R.id.info).setVisibility(GONE);
        addView(view);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling a ViewGroup does not disable its children, so the edit text is set as well.
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    public void setError(String error) {
        editText.setError(error);
    }

    public void setHint(String hint) {
        hintText.setText(hint);
    }

    public void setIcon(int drawable) {
        icon.setImageResource(drawable);
    }

    public void setInputType(int inputType) {
        // As in the bill field, plain number input gets a phone keypad that accepts digits only.
        if (inputType == InputType.TYPE_CLASS_NUMBER) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            // The phone input type alone would let symbols such as + through; the key listener
            // limits input to unsigned whole digits.
            editText.setKeyListener(DigitsKeyListener.getInstance(false, false));
        } else {
            editText.setInputType(inputType);
        }
    }

    public void setMax(int max) {
        // This replaces every filter the edit text had with one length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /**
     * Despite its name, this replaces the field's text; onCodeEntered uses it to put a picked
     * number into the field.
     */
    public void setSelection(String text) {
        editText.setText(text);
    }

    /**
     * Moves the cursor, clamped to the text.
     */
    public void setSelection(int index) {
        // If the index is past the end it is clamped, so index 15 on an 11-character text puts the
        // cursor at 11.
        editText.setSelection(Math.min(index, editText.getText().length()));
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
