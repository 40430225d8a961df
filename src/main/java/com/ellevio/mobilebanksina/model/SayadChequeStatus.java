package com.ellevio.mobilebanksina.model;

public enum SayadChequeStatus {
    ISSUED, //ثبت شده است.
    CASHED, //نقد شده است
    CANCELED, //لغو شده است.
    RETURNED, //بازگشت داده شده است.
    PART_RETURNED,//بخشی از آن بازگشت داده شده است.
    WAITING_FOR_SIGNATURE,//در انتظار امضا دارنده چک
    ISSUING_IS_WAITED, //ثبت چک در انتظار دریافت کننده چک
    TRANSFERING_IS_WAITED;//انتقال چک در انتظار دریافت کننده چک

    /**
     * Each label matches the comment on its constant and is meant for display. Compare constants
     * rather than strings, because valueOf takes the constant name, not the label.
     */
    @Override
    public String toString() {
        switch (this) {
            case CASHED:
                return "نقد شده است.";
            case ISSUED:
                return "ثبت شده است.";
            case CANCELED:
                return "لغو شده است.";
            case RETURNED:
                return "بازگشت داده شده است.";
            case PART_RETURNED:
                return "بخشی از آن بازگشت داده شده است.";
            case ISSUING_IS_WAITED:
                return "ثبت چک در انتظار دریافت کننده چک.";
            case WAITING_FOR_SIGNATURE:
                return "انتظار برای امضا دارنده چک";
            case TRANSFERING_IS_WAITED:
                return "انتقال چک در انتظار دریافت کننده چک";
        }
        // Reached only by a constant added without a case.
        return "";
    }
}
