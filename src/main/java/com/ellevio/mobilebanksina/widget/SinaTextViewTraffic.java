/*
 * Text view that applies the typeface from AppUtils.getBtrafficTypeface in every constructor and
 * disables font padding, matching SinaTextView apart from the font; it is not final, so it can be
 * subclassed.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ellevio.mobilebanksina.utils.AppUtils;

public class SinaTextViewTraffic extends AppCompatTextView {

    private Context context;
    private boolean initialized = false;

    public SinaTextViewTraffic(Context context) {
        super(context);
        applyTypeface(context);
    }

    public SinaTextViewTraffic(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public SinaTextViewTraffic(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        applyTypeface(context);
    }

    /**
     * Called after super in each constructor so this font replaces any typeface set by XML
     * attributes or the style.
     */
    private void applyTypeface(Context context) {
        this.context = context;
        Typeface typeface = AppUtils.getBtrafficTypeface(context);
        setTypeface(typeface);
        setIncludeFontPadding(false);
    }
}
