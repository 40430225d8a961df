/*
 * Text view that, in every constructor, sets the sans typeface from AppUtils and turns off extra
 * font padding, so instances built in code or from XML look the same; it also offers a setter that
 * shows a dash for missing text.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ellevio.mobilebanksina.utils.AppUtils;

public final class SinaTextView extends AppCompatTextView {

    private Context context;
    private boolean initialized = false;

    public SinaTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    public SinaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public SinaTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        applyTypeface(context);
    }

    /**
     * Runs after super so this font replaces any typeface from XML attributes or the style;
     * disabling font padding trims the extra space above and below the glyphs.
     */
    private void applyTypeface(Context context) {
        this.context = context;
        Typeface typeface = AppUtils.getSansTypeface(context);
        setTypeface(typeface);
        setIncludeFontPadding(false);
    }

    public void markInitialized() {
        initialized = true;
    }

    public void setTextWithDefaultValue(String string) {
        // Null or empty input is shown as "-"; a string of spaces is not empty and is shown as is.
        if (string == null || string.equals("")) string = "-";
        setText(string);
    }
}
