package com.ellevio.mobilebanksina.listener;

/**
 * What a contact row asks of the contacts screen: edit, delete or add to a contact or a detail.
 */
public interface MessageDialogCallback {
    void editContactDetail(String title, String contactId, String detailId);

    void confirmDeleteContactDetail(String contactId, String detailId);

    void editContact(String contactId);

    void addContactDetail(String name, String contactId);

    void confirmDeleteContact(String contactId);
}
