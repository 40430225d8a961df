/*
 * Styled edit field whose background follows focus, typing and errors. initView sets the colour,
 * typeface and unfocused background, and installs a focus listener that switches between the
 * focused and unfocused backgrounds. On focus, that listener also registers a watcher that resets
 * the background to the focused one on every edit. setError shows a red message with an error
 * background, which lasts until the next edit or focus change.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.ErrorSpan;

public final class SinaEditText extends AppCompatEditText {
    private Context context;
    /**
     * A single shared instance so it can be removed before being added again. Any text change
     * restores the focused background, which clears the error look left by setError.
     */
    private TextWatcher backgroundWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            setBackgroundResource(R.drawable.edittext_focused_background);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public SinaEditText(Context context) {
        super(context);
        initView(context);
    }

    public SinaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SinaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Removing before adding keeps one registration, since focus is gained repeatedly and
     * addTextChangedListener would otherwise stack copies.
     */
    private void addBackgroundWatcher() {
        this.removeTextChangedListener(backgroundWatcher);
        this.addTextChangedListener(backgroundWatcher);

    }

    private void initView(Context context) {
        this.context = context;
        this.setTextColor(getResources().getColor(R.color.color4));
        this.setTypeface(AppUtils.getSansTypeface(context));
        this.setSoundEffectsEnabled(true);
        int background = R.drawable.edittext_unfocused_background;
        setBackgroundResource(R.drawable.edittext_unfocused_background);
        // A view that already has focus at construction starts with the focused background and the
        // watcher.
        if (hasFocus()) {
            addBackgroundWatcher();
            background = R.drawable.edittext_focused_background;
        }
        setBackgroundResource(background);
        // This listener fills the view's single OnFocusChangeListener slot; setting another one
        // elsewhere replaces it and stops the background switching.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    addBackgroundWatcher();
                    setBackgroundResource(R.drawable.edittext_focused_background);
                } else {
                    setBackgroundResource(R.drawable.edittext_unfocused_background);
                }
            }
        });
    }

    /**
     * Wraps the message in a red font tag, spans ErrorSpan over all of it and passes it to the
     * platform error. Focus is requested before the error background is set, because gaining focus
     * fires the listener above, which would otherwise overwrite it with the focused background.
     */
    public void setError(String error) {
        Spannable spannable = new SpannableString(Html.fromHtml("<font color='red'>" + error + "</font>"));
        spannable.setSpan(new ErrorSpan(false), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setError(spannable);
        this.requestFocus();
        this.setBackgroundResource(R.drawable.edittext_error_background);
    }
}
