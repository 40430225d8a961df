/*
 * Extends the support TabLayout so that, right after construction, it copies several private
 * TabLayout settings into its own fields by reflection and then lays out the inner tab strip again
 * from them. The copied mode, gravity, insets and minimum widths drive two steps: start padding
 * and gravity for the strip, then minimum width and width/weight params for each tab child. The
 * values are read only in the constructors, so later changes to the parent's mode or gravity are
 * not picked up here. Any reflection failure is logged and leaves the strip as the superclass
 * built it.
 */
package com.ellevio.mobilebanksina.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ellevio.mobilebanksina.utils.AppUtils;

import java.lang.reflect.Field;

public final class RtlTabLayout extends TabLayout {

    private int tabMode;
    private int tabContentInsetStart;
    private int tabPaddingStart;

    public RtlTabLayout(Context context) {
        super(context);
        // Every constructor ends with this call, so the copied values are whatever the superclass
        // constructor already set from attributes and style.
        readTabLayoutFields();
    }

    public RtlTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTabLayoutFields();
    }

    public RtlTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readTabLayoutFields();
    }

    // Reads TabLayout's private layout state by reflection and re-applies the tab strip layout.
    private void readTabLayoutFields() {
        try {
            Field mode = TabLayout.class.getDeclaredField("mode");
            mode.setAccessible(true);
            tabMode = mode.getInt(this);

            Field contentInsetStart = TabLayout.class.getDeclaredField("contentInsetStart");
            contentInsetStart.setAccessible(true);
            tabContentInsetStart = contentInsetStart.getInt(this);

            Field tabPaddingStartField = TabLayout.class.getDeclaredField("tabPaddingStart");
            tabPaddingStartField.setAccessible(true);
            tabPaddingStart = tabPaddingStartField.getInt(this);

            Field requestedTabMinWidthField = TabLayout.class.getDeclaredField("requestedTabMinWidth");
            requestedTabMinWidthField.setAccessible(true);
            requestedTabMinWidth = requestedTabMinWidthField.getInt(this);

            Field INVALID_WIDTH = TabLayout.class.getDeclaredField("INVALID_WIDTH");
            INVALID_WIDTH.setAccessible(true);
            invalidWidth = INVALID_WIDTH.getInt(invalidWidth);

            Field scrollableTabMinWidth = TabLayout.class.getDeclaredField("scrollableTabMinWidth");
            scrollableTabMinWidth.setAccessible(true);
            this.scrollableTabMinWidth = scrollableTabMinWidth.getInt(this);

            Field tabGravity = TabLayout.class.getDeclaredField("tabGravity");
            tabGravity.setAccessible(true);
            this.tabGravity = tabGravity.getInt(this);

            Field slidingTabIndicatorField = TabLayout.class.getDeclaredField("slidingTabIndicator");
            slidingTabIndicatorField.setAccessible(true);
            tabStrip = (LinearLayout) slidingTabIndicatorField.get(this);

            // Reached only if every lookup above succeeded; an exception at any earlier step skips
            // the whole layout pass.
            applyLayoutDirection();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    private int tabGravity;
    private int scrollableTabMinWidth;
    private int requestedTabMinWidth;
    private int invalidWidth;
    private LinearLayout tabStrip;

    /**
     * Fixed mode with fill gravity shares the strip width equally: width 0 with weight 1 lets
     * LinearLayout split the space, so three tabs each get a third. Every other combination sizes
     * tabs to their content with no weight.
     */
    private void applyTabWidth(LinearLayout.LayoutParams lp) {
        if (tabMode == MODE_FIXED && tabGravity == GRAVITY_FILL) {
            lp.width = 0;
            lp.weight = 1;
        } else {
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.weight = 0;
        }
    }


    /**
     * Applies the minimum width and width/weight rule to every child of the reflected strip; when
     * requestLayout is true each child is also asked to re-measure so the new params take effect.
     */
    private void updateTabs(boolean requestLayout) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            child.setMinimumWidth(getTabMinWidth());
            applyTabWidth((LinearLayout.LayoutParams) child.getLayoutParams());
            if (requestLayout) {
                child.requestLayout();
            }
        }
    }


    private void applyLayoutDirection() {
        // In scrollable mode the strip's start padding is the content inset minus the per-tab
        // start padding, clamped at zero; an inset of 72 with tab padding 12 gives 60. Fixed mode
        // uses no padding.
        int paddingLeft = (tabMode == MODE_SCROLLABLE)
                ? Math.max(0, tabContentInsetStart - tabPaddingStart)
                : 0;

        // Relative padding puts the value on the start side, which is the right edge under a
        // right-to-left layout direction.
        ViewCompat.setPaddingRelative(tabStrip, paddingLeft, 0, 0, 0);

        // Modes other than fixed and scrollable leave the strip's existing gravity unchanged.
        switch (tabMode) {
            case MODE_FIXED:
                tabStrip.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case MODE_SCROLLABLE:
                tabStrip.setGravity(Gravity.END);
                break;
        }
        updateTabs(true);

    }

    private int getTabMinWidth() {
        // An explicitly requested minimum width wins; otherwise scrollable tabs get the scrollable
        // minimum and fixed tabs get none.
        if (requestedTabMinWidth != invalidWidth) {
            return requestedTabMinWidth;
        }
        return (tabMode == MODE_SCROLLABLE) ? scrollableTabMinWidth : 0;
    }

}
