/*
 * Lists the outcomes a cheque transfer request can report, each rendered by toString as a Persian
 * status sentence for display. SayadTransferResponseBean carries one of these constants as its
 * result.
 */
package com.ellevio.mobilebanksina.model;

public enum SayadTransferEnum {
    COMPLETED, REGISTERED_AND_WAITING, CONFIRMED_AND_WAITING, CONFIRMED_BY_ALL, CANCELED;

    @Override
    public String toString() {
        switch (this) {
            case CONFIRMED_BY_ALL:
                return "توسط همه برای انتقال تایید شده است.";
            case CANCELED:
                return "لغو شده و نیازمند شروع فرآیند انتقال جدید می باشد.";
            case COMPLETED:
                return "به پایان رسیده است.";
            case CONFIRMED_AND_WAITING:
                return "ثبت و تایید شده است و در انتظار سایر افراد می باشد.";
            case REGISTERED_AND_WAITING:
                return "ثبت شده و در انتظار تایید سایر افراد می باشد.";
        }
        // No current constant reaches this line, so a constant added without a case would display
        // as empty text.
        return "";
    }
}
