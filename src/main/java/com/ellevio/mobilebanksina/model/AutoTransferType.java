package com.ellevio.mobilebanksina.model;

/**
 * How often an automatic transfer repeats. toString() gives the Persian label shown in the
 * spinner; name() is what goes to the server, and the ordinal is what the request beans parcel,
 * so new constants go at the end.
 */
public enum AutoTransferType {
    DAILY, WEEKLY, MONTHLY;

    @Override
    public String toString() {
        switch (this) {
            case DAILY:
                return "روزانه";
            case WEEKLY:
                return "هفتگی";
            case MONTHLY:
                return "ماهانه";
        }
        // Only a constant missing from the switch ends here.
        return "";
    }
}
