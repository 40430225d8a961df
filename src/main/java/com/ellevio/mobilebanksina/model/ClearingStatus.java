package com.ellevio.mobilebanksina.model;

/**
 * How far a credit statement has been settled. The server sends the constant's name;
 * toString() returns the Persian label shown to users.
 */
public enum ClearingStatus {
    NO_SETTLED, PARTIAL_SETTLED, FULL_SETTLED, SETTLED_BY_LOAN;

    @Override
    public String toString() {
        switch (this) {
            case NO_SETTLED:
                return "تسویه نشده";
            case PARTIAL_SETTLED:
                return "تسویه جزئی";
            case FULL_SETTLED:
                return "تسویه کامل";
            case SETTLED_BY_LOAN:
                return "تسویه با تسهیلات";
        }
        // Only a constant missing from the switch ends here.
        return "";
    }
}
