/*
 * Lists the cycle lengths and gives each a Persian display label through toString, so printing a
 * constant shows the label rather than its name.
 */
package com.ellevio.mobilebanksina.model;

public enum CycleLength {
    INFINITE, BETWEEN_1_79_DAYS, WEEKLY, TOW_WEEKLY, FIFTEEN_DAYS, MONTHLY, THREE_MONTHLY, SIX_MONTHLY;

    @Override
    public String toString() {
        switch (this) {
            case BETWEEN_1_79_DAYS:
                return "یک تا 79 روز";
            case WEEKLY:
                return "هفتگی";
            case TOW_WEEKLY:
                return "دو هفته ای";
            case FIFTEEN_DAYS:
                return "پانزده روزه";
            case MONTHLY:
                return "ماهیانه";
            case THREE_MONTHLY:
                return "سه ماهه";
            case SIX_MONTHLY:
                return "شش ماهه";
            case INFINITE:
                return "نامحدود";
            // Not reached for the current constants, since each one has its own case; it only
            // returns an empty label.
            default:
                return "";
        }
    }
}
