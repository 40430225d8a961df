/*
 * Lists the block states a cheque can be in. toString is overridden so that each state returns a
 * fixed escaped Unicode text instead of its constant name.
 */
package com.ellevio.mobilebanksina.model;

public enum SayadChequeBlockStatus {
    NOT_BLOCKED,
    TEMPORARILY_BLOCKED,
    PERMANENTLY_BLOCKED,
    REMOVED_BLOCKED;

    @Override
    public String toString() {
        switch (this) {
            case NOT_BLOCKED:
                return "\u0645\u0633\u062f\u0648\u062f \u0646\u0645\u06cc \u0628\u0627\u0634\u062f.";
            case REMOVED_BLOCKED:
                return "\u0645\u0633\u062f\u0648\u062f\u06cc \u062d\u0630\u0641 \u0634\u062f\u0647 \u0627\u0633\u062a.";
            case PERMANENTLY_BLOCKED:
                return "\u0628\u0647 \u0637\u0648\u0631 \u062f\u0627\u06cc\u0645 \u0645\u0633\u062f\u0648\u062f \u0627\u0633\u062a.";
            case TEMPORARILY_BLOCKED:
                return "\u0628\u0647 \u0637\u0648\u0631 \u0645\u0648\u0642\u062a \u0645\u0633\u062f\u0648\u062f \u0627\u0633\u062a.";
        }
        // This line is reached only for a constant with no case above; all four current constants
        // return inside the switch. Java still needs this return because the switch has no
        // default.
        return "";
    }
}
