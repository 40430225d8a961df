package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the contactdetail table (ContactDetailRoom). Its implementation,
 * ContactDetailDao_Impl, is written by hand in the way Room writes one; every query returns a list,
 * empty when nothing matches.
 */
public interface ContactDetailDao {

    void insert(List<ContactDetailRoom> contactDetailRoomList);

    void deleteAll();

    List<ContactDetailRoom> select();

    /**
     * Looks a detail up by its server id (uid).
     */
    List<ContactDetailRoom> selectById(String uid);

    /**
     * The details of one contact, by the contact's uid.
     */
    List<ContactDetailRoom> selectByIdContact(String contactId);

    /**
     * Details of one ContactDetailRoom.ContactDetailType, given by name().
     */
    List<ContactDetailRoom> selectByType(String type);

    List<ContactDetailRoom> selectByValue(String value);
}
