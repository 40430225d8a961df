package com.ellevio.mobilebanksina.listener;

/**
 * Message display variants, with or without a title, warning or action text.
 */
public interface MessageDialogCallback {
    void showTitledMessageWithAction(String title, String message, String Action);

    void showTitledWarning(String title, String message);

    void showWarning(String message);

    void showTitledMessage(String title, String message);

    void showMessage(String message);
}
