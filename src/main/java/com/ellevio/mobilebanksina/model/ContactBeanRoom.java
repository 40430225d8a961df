package com.ellevio.mobilebanksina.model;

import java.util.List;

/**
 * A stored contact joined with its stored details, as the contacts list shows it. id is the
 * contact's uid. The adapters read the public fields directly.
 */
public class ContactBeanRoom {

    public String id;
    public String name;
    public String family;
    public String email;
    public String phone;
    public List<ContactDetailBeanRoom> contactDetails;

    public ContactBeanRoom(String id, String name, String family, String email, String phone,
                           List<ContactDetailBeanRoom> contactDetails) {
        this.id = id;
        this.name = name;
        this.family = family;
        this.email = email;
        this.phone = phone;
        this.contactDetails = contactDetails;
    }

    public List<ContactDetailBeanRoom> getContactDetails() {
        return contactDetails;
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
}
