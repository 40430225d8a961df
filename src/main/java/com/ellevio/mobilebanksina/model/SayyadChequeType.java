/*
 * Cheque kinds NORMAL, BANK and CIPHERED, each shown through toString as a Persian label while
 * name() keeps the identifier.
 */
package com.ellevio.mobilebanksina.model;

public enum SayyadChequeType {
    NORMAL, BANK, CIPHERED;

    @Override
    public String toString() {
        switch (this) {
            case BANK:
                return "بانکی";
            case NORMAL:
                return "معمولی";
            case CIPHERED:
                return "رمز دار";
        }
        return "";
    }
}
