/*
 * Seven states, running from waiting for customer or branch approval to rejected, ready,
 * suspended, cancelled or processed. toString gives each state a Persian label, and a constant
 * with no case prints as an empty string.
 */
package com.ellevio.mobilebanksina.model;

public enum TransferAutoPayaStatus
{
    /**
     * The enum only lists states and enforces no order or allowed transitions between them.
     * TransferAutoPayaResponse keeps its status as a String, and nothing here converts between the
     * two.
     */
    WAIT_FOR_CUSTOMER_ACCEPT, WAIT_FOR_BRANCH_ACCEPT, BRANCH_REJECT, READY_TO_TRANSFER, SUSPEND, CANCEL, PROCESSED;

    @Override
    public String toString()
    {
        switch (this)
        {
            case WAIT_FOR_CUSTOMER_ACCEPT:
                return "منتظر تایید کاربر";
            case WAIT_FOR_BRANCH_ACCEPT:
                return "منتظر تایید شعبه";
            case BRANCH_REJECT:
                return "برگشت داده شده توسط شعبه";
            case READY_TO_TRANSFER:
                return "آماده برای انجام انتقال وجه";
            case SUSPEND:
                return "معلق";
            case CANCEL:
                return "لغو شده";
            case PROCESSED:
                return "انجام شده";
        }
        return "";
    }
}
