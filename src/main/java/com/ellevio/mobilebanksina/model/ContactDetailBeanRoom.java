package com.ellevio.mobilebanksina.model;

import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;

/**
 * One stored detail (card, deposit, IBAN, loan or mobile number) of a contact, as the contacts
 * list shows it. contactId is the owner's uid and id the detail's own uid. The adapter reads the
 * public fields directly.
 */
public class ContactDetailBeanRoom {

    public String contactId;
    public String id;
    public ContactDetailRoom.ContactDetailType type;
    public String value;
    public String title;
    public String description;

    public ContactDetailBeanRoom(String contactId, String id, ContactDetailRoom.ContactDetailType type,
                                 String value, String title, String description) {
        this.contactId = contactId;
        this.id = id;
        this.type = type;
        this.value = value;
        this.title = title;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
