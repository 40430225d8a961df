/*
 * Custom button that inflates its own layout into itself and switches between three presentations:
 * icon, text, and a loading spinner over a disabled background. The enabled flag is kept in this
 * class and isEnabled reports it, so the loading methods make the button report disabled and
 * showIcon or showText make it report enabled again. setBackground records the drawable so that
 * leaving the loading state restores the caller's background rather than the default.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebanksina.R;
import com.ellevio.mobilebanksina.utils.AppUtils;

public final class SinaButton extends RelativeLayout {


    private Context context;
    private RelativeLayout background;
    private ImageView icon;
    private SinaTextView valueText;
    private CircularProgress progressBar;
    /**
     * Returned by isEnabled; View.setEnabled does not change it, only the show methods do.
     */
    private boolean enabled=true;
    /**
     * Background restored by showIcon and showText; starts as the default rectangle drawable and
     * is replaced by setBackground.
     */
    private int backgroundRes= R.drawable.background_rect18;

    public SinaButton(Context context) {
        super(context);
        this.context = context;
    }


    public SinaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SinaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void showIcon() {
        background.setBackgroundResource(backgroundRes);
        progressBar.setVisibility(GONE);
        icon.setVisibility(VISIBLE);
        enabled=true;
    }

    public void tintIcon(Context context, int color){
        AppUtils.tintImage(context,icon,color);
    }

    public void showText() {
        background.setBackgroundResource(backgroundRes);
        progressBar.setVisibility(GONE);
        icon.setVisibility(GONE);
        valueText.setVisibility(VISIBLE);
        enabled=true;
    }

    public void showLoading() {
        // Hides the soft keyboard, then leaves only the spinner visible over the disabled
        // background.
        AppUtils.hideKeyboard(this);
        background.setBackgroundResource(R.drawable.background_disable);
        progressBar.setVisibility(VISIBLE);
        icon.setVisibility(GONE);
        valueText.setVisibility(GONE);
        enabled=false;
    }
    /**
     * Same as showLoading except that the text's visibility is left as it was, so a label can
     * remain beside the spinner.
     */
    public void showLoadingKeepText() {
        AppUtils.hideKeyboard(this);
        background.setBackgroundResource(R.drawable.background_disable);
        progressBar.setVisibility(VISIBLE);
        icon.setVisibility(GONE);
        enabled=false;
    }
    /**
     * Background, text and the enabled flag are left unchanged.
     */
    public void hideIconAndProgress(){
        icon.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated with this view as root and attached, so the layout's children become children
        // of this button.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_button, this, true);
        icon = view.findViewById(R.id.image);
        valueText = view.findViewById(R.id.value);
        // The label is set to white regardless of the colour in the layout.
        valueText.setTextColor(getResources().getColor(android.R.color.white));
        background = view.findViewById(R.id.background);
        progressBar = view.findViewById(R.id.progressbar);
    }

    public void setBackground(int drawable) {
        backgroundRes=drawable;
        background.setBackgroundResource(drawable);
    }

    public void setIcon(int drawable) {
        icon.setImageResource(drawable);
        icon.setVisibility(VISIBLE);
    }

    public void setText(int string) {
        valueText.setText(string);
    }

    public void setText(String string) {
        valueText.setText(string);
    }

    public void setTextSize(float textSize) {
        valueText.setTextSize(textSize);
    }


}
