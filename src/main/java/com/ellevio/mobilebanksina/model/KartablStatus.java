/*
 * Life-cycle states of a kartabl item, each mapped to a Persian display label by toString.
 */
package com.ellevio.mobilebanksina.model;

public enum KartablStatus {
    WAITING_OR_CREATED, CANCELLED, APPROVED, DENIED, EXECUTE_ORDERED, IN_PROGRESS, SUCCESSFUL, UNSUCCESSFUL, EXPIRED;

    /**
     * Overriding toString changes only display text. name() and valueOf keep the identifiers, so a
     * value like WAITING_OR_CREATED still round-trips by name.
     */
    @Override
    public String toString() {
        switch (this) {
            case WAITING_OR_CREATED:
                return "منتظر تایید";
            case CANCELLED:
                return "لغو شده";
            case APPROVED:
                return "تایید شده";
            case DENIED:
                return "رد شده";
            case EXECUTE_ORDERED:
                return "اجرا شده توسط اجرا کننده";
            case IN_PROGRESS:
                return "در حال انجام توسط سیستم";
            case SUCCESSFUL:
                return "انجام موفق";
            case UNSUCCESSFUL:
                return "انجام ناموفق";
            case EXPIRED:
                return "منقضی شده";
        }
        // All nine constants return earlier, so this empty string is reached only by a constant
        // added later without a matching case.
        return "";
    }
}
