/*
 * Three transaction kinds, SHEBA, CARD and DEPOSIT, each printed by toString as a fixed Persian
 * label; a constant with no case would print as an empty string.
 */
package com.ellevio.mobilebanksina.model;

public enum TransactionType
{
    SHEBA, CARD, DEPOSIT;

    @Override
    public String toString()
    {
        switch (this)
        {
            case CARD:
                return "کارت";
            case SHEBA:
                return "شبا";
            case DEPOSIT:
                return "سپرده";
        }
        return "";
    }
}
