package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the contact table (ContactRoom). Its implementation, ContactDao_Impl, is written
 * by hand in the way Room writes one; every query returns a list, empty when nothing matches.
 */
public interface ContactDao {

    void insert(List<ContactRoom> contactRoomList);

    void deleteAll();

    List<ContactRoom> select();

    /**
     * Looks a contact up by the server id (uid), the id its details keep in contactId.
     */
    List<ContactRoom> selectById(String uid);
}
