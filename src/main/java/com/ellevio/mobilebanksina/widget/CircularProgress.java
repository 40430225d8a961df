/*
 * Both constructors make the spinner indeterminate, so it spins with no progress value whether it
 * is built in code or inflated from a layout.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Round, indeterminate progress spinner shown while a request runs.
 */
public final class CircularProgress extends ProgressBar {

    public CircularProgress(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
