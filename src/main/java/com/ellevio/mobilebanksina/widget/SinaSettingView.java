/*
 * Builds the row in code from two children: a square icon, then a label that fills the rest of the
 * width, with the whole row clickable. The constructors create both children, so the setters work
 * right after construction.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellevio.mobilebanksina.utils.AppUtils;

/**
 * A settings or service row: an icon and its label, clickable as a whole.
 */
public final class SinaSettingView extends LinearLayout {

    private ImageView icon;
    private SinaTextView label;

    public SinaSettingView(Context context) {
        super(context);
        initialize(context);
    }

    public SinaSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // This is 32dp in pixels; at density 2.0 the icon is 64 px square.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        icon = new ImageView(context);
        label = new SinaTextView(context);
        // A quarter of the icon size, 8dp, on each side keeps the label clear of the icon.
        label.setPadding(size / 4, 0, size / 4, 0);
        addView(icon, new LayoutParams(size, size));
        // Width 0 with weight 1 gives the label all the width the icon leaves.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void applyIconColor(Context context, int color) {
        AppUtils.tintImage(context, icon, color);
    }

    public void setImageResource(int drawable) {
        icon.setImageResource(drawable);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
