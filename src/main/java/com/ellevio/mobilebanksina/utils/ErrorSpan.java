/*
 * Span that draws and measures its text with one of two app typefaces, picked once in the
 * constructor from the flag, and adds subpixel positioning.
 */
package com.ellevio.mobilebanksina.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;

public final class ErrorSpan extends MetricAffectingSpan {

    //region Private Fields
    private Typeface typeface;
    //endregion

    //region Constructors
    public ErrorSpan(boolean isBtitr) {
        super();

        if (typeface == null)
            typeface = isBtitr ? AppUtils.getBtitrTypeface(HamrahBankSinaApplication.getInstance()) :
                    AppUtils.getSansTypeface(HamrahBankSinaApplication.getInstance());
    }
    //endregion

    //region Methods
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Measurement gets the same typeface and flag as drawing, so laid-out widths match the
        // drawn glyphs.
        p.setTypeface(typeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
    //endregion
}
