package com.ellevio.mobilebanksina.listener;

/**
 * The two buttons of the save-contact dialog: save as a new contact, or into an existing one.
 * Each gets the callback that restores its button once the step is done.
 */
public interface ActionRegistry {
    void createNewContact(DoneCallback doneCallback);

    void saveToExistingContact(DoneCallback doneCallback);
}
