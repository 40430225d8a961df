/*
 * Checked exception whose getMessage and toString both return only its message, which is the
 * connection-error string resource unless a constructor supplies another.
 */
package com.ellevio.mobilebanksina.exception;

import com.ellevio.mobilebanksina.HamrahBankSinaApplication;
import com.ellevio.mobilebanksina.R;

/**
 * Exception carrying a user-facing message; defaults to the connection error text.
 */
public final class ConnectionException extends Exception {

    /**
     * This initializer runs in every constructor before the body, so the application instance must
     * be available even when a message is passed in.
     */
    private String message = HamrahBankSinaApplication.getInstance()
            .getString(R.string.error_connection);
    private String detail = "";

    public ConnectionException() {
    }

    public ConnectionException(String message) {
        super(message);
        this.message = message;
    }

    public ConnectionException(String message, String detail) {
        super(message);
        this.message = message;
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
