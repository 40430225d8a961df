/*
 * Party kinds with Persian labels from toString; SayyadChequeHolder.toString uses name() instead,
 * so it shows the identifier.
 */
package com.ellevio.mobilebanksina.model;

public enum SayyadPersonalityType {
    LEGAL, ACTUAL, SPECIAL;

    @Override
    public String toString() {
        switch (this) {
            case LEGAL:
                return "حقوقی";
            case ACTUAL:
                return "حقیقی";
            case SPECIAL:
                return "خاص";
        }
        return "";
    }
}
