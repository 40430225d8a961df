/*
 * Two-state lock flag whose toString yields a Persian phrase instead of the constant name, while
 * name() keeps the identifier.
 */
package com.ellevio.mobilebanksina.model;

public enum SayadChequeLockStatus {
    NOT_LOCKED, IS_LOCKED;
    @Override
    public String toString() {
        switch (this) {
            case IS_LOCKED:
                return "قفل می باشد.";
            case NOT_LOCKED:
                return "قفل نمی باشد.";
        }
        return "";
    }
}
