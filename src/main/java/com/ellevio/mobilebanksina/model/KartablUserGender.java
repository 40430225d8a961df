/*
 * Gender or customer category of a kartabl user, each shown as a Persian label.
 */
package com.ellevio.mobilebanksina.model;

public enum KartablUserGender {
    MALE, FEMALE, LEGAL, PUBLIC;

    @Override
    public String toString() {
        switch (this) {
            case MALE:
                return "آقا";
            case FEMALE:
                return "خانم";
            case LEGAL:
                return "مشتریان حقوقی";
            case PUBLIC:
                return "مشتریان عمومی";
        }
        // Reached only by a constant that has no case in the switch above.
        return "";
    }
}
