/*
 * Compound numeric input for bills: it inflates a layout holding an icon, a label, a
 * favorite-aware edit field and a hidden info line, and its setters and getters forward to those
 * children. It registers itself as the field's favorite selection listener, so a chosen favorite
 * code is written into the field only when the callback's type equals this view's type. All child
 * references are assigned in onFinishInflate, so every setter and getter requires the view to have
 * been inflated from XML first; before that the child fields are still null.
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

public final class SinaBillFavoriteEditTextView extends RelativeLayout implements CodeCallback {

    private Context context;

    private ImageView icon;
    private SinaTextView hintText;
    private SinaFavoriteEditText editText;
    private SinaTextView infoText;
    /**
     * Category sent to the edit field and compared in onCodeEntered; setType changes both together
     * so they stay equal.
     */
    private int type = 4;


    public SinaBillFavoriteEditTextView(Context context) {
        super(context);
        this.context = context;
    }


    public SinaBillFavoriteEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SinaBillFavoriteEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void tintIcon(Context context, int color){
        AppUtils.tintImage(context,icon,color);
    }

    @Override
    public void onCodeEntered(String code, int typeFind) {
        // A code reported for a different type is ignored and the field keeps its text.
        if (type == typeFind) {
            setSelection(code);
        }
    }

    public String getInfo() {
        return infoText.getText().toString();
    }

    public String getValue() {
        // Returns the text when non-empty; on empty input it flags the field with the empty-value
        // error and returns an empty string, so callers test for "" rather than null.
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
        // With a null root the attach flag has no effect and the root's XML layout params are not
        // applied; addView at the end attaches it with default params.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_card_favorite_edittext_view, null, true);

        icon = view.findViewById(R.id.icon);
        hintText = view.findViewById(R.id.text);
        editText = view.findViewById(R.id.edittext0);
        editText.setTextColor(getResources().getColor(android.R.color.black));
        editText.setFavoriteSelectionListener(this);
        editText.setType(type);
        infoText=view.findViewById(R.id.info);
        infoText.setVisibility(GONE);
        // Numeric input is the default; setInputType can replace it afterwards.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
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

    public void setHint(String hint) {
        hintText.setText(hint);
    }

    public void setIcon(int drawable) {
        icon.setImageResource(drawable);
    }

    public void setInfo(String hint) {
        infoText.setText(hint);
    }

    public void setInputType(int type) {
        // A plain number request becomes a phone keyboard limited to digits with no sign or
        // decimal point; a numeric password request keeps digit-only input but masks it; any other
        // type is passed straight through.
        if (type == InputType.TYPE_CLASS_NUMBER) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setKeyListener(DigitsKeyListener.getInstance(false, false));
        } else if (type == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editText.setKeyListener(DigitsKeyListener.getInstance(false, false));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }else {
            editText.setInputType(type);
        }
    }

    public void setMax(int max){
        // Replaces all existing input filters with a single length limit, so setMax(10) caps the
        // field at ten characters.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(max);
        editText.setFilters(FilterArray);
    }

    public void setSelection(String text) {
        editText.setText(text);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setType(int type) {
        this.type = type;
        editText.setType(type);
    }


}
