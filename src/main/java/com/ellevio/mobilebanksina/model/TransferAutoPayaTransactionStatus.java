/*
 * Three transfer result statuses; toString returns a fixed display label for each constant, while
 * name() and valueOf still use the constant names.
 */
package com.ellevio.mobilebanksina.model;

public enum TransferAutoPayaTransactionStatus {
    ACCEPTED, ERROR_DUPLICATE, ERROR_GENERAL;

    @Override
    public String toString() {
        switch (this) {
            case ACCEPTED:
                return "از طرف بانک پذیرفته شده";
            case ERROR_DUPLICATE:
                return "تراکنش تکراریه";
            case ERROR_GENERAL:
                return "خطای عمومی";
            // No declared constant reaches this branch; Java requires a return after the switch.
            default:
                return "";
        }
    }
}
