package com.ellevio.mobilebanksina.model;

/**
 * State of a credit dossier. The server sends the constant's name; toString() returns the
 * Persian label shown to users.
 */
public enum ModernStatus {
    ACTIVE, INACTIVE, BLOCKED, CLOSED;

    @Override
    public String toString() {
        switch (this) {
            case ACTIVE:
                return "فعال";
            case INACTIVE:
                return "غیرفعال";
            case BLOCKED:
                return "مسدود";
            case CLOSED:
                return "بسته";
        }
        // Only a constant missing from the switch ends here.
        return "";
    }
}
