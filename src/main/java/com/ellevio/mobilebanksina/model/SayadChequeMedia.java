/*
 * Paper or digital cheque form, where toString gives a Persian label and name() keeps the
 * identifier.
 */
package com.ellevio.mobilebanksina.model;

public enum SayadChequeMedia {

    PAPER, DIGITAL;

    @Override
    public String toString() {
        switch (this) {
            case PAPER:
                return "کاغذی";
            case DIGITAL:
                return "دیجیتالی";
        }
        return "";
    }
}
