package com.ellevio.mobilebanksina.model.room;

/**
 * One card, deposit, IBAN, loan or mobile number of a contact (contactdetail table). contactId is
 * the uid of its contact, uid its own server id, type a ContactDetailType name.
 */
public class ContactDetailRoom {

    public int id;
    public String contactId;
    public String uid;
    public String type;
    public String value;
    public String title;
    public String description;

    /**
     * Takes every column but id, in table order.
     */
    public ContactDetailRoom(String contactId, String uid, String type, String value, String title, String description) {
        this.contactId = contactId;
        this.uid = uid;
        this.type = type;
        this.value = value;
        this.title = title;
        this.description = description;
    }

    public String getContactId() {
        return contactId;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    /**
     * null when the stored name is missing or unknown.
     */
    public ContactDetailType getType() {
        try {
            return ContactDetailType.valueOf(type);
        } catch (Exception e) {
            return null;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getValue() {
        return value;
    }

    /**
     * The kinds of detail a contact has; toString gives the Persian label.
     */
    public enum ContactDetailType {
        CARD, DEPOSIT, IBAN, LOAN, MOBILE;

        @Override
        public String toString() {
            switch (this) {
                case CARD:
                    return "کارت";
                case DEPOSIT:
                    return "سپرده";
                case IBAN:
                    return "شبا";
                case LOAN:
                    return "تسهیلات";
                case MOBILE:
                    return "موبایل";
            }
            return "";
        }
    }
}
