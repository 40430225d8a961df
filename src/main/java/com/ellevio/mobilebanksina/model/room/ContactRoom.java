package com.ellevio.mobilebanksina.model.room;

/**
 * A contact of the user (contact table), as kept on the bank's server; uid is the server's id,
 * which the contact's details keep in ContactDetailRoom.contactId.
 */
public class ContactRoom {

    public int id;
    public String uid;
    public String name;
    public String family;
    public String email;
    public String phone;

    /**
     * Takes every column but id, in table order.
     */
    public ContactRoom(String uid, String name, String family, String email, String phone) {
        this.uid = uid;
        this.name = name;
        this.family = family;
        this.email = email;
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public String getFamily() {
        return family;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getUid() {
        return uid;
    }
}
