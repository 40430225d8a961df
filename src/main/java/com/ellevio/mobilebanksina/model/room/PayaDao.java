package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the paya table (PayaRoom). Its implementation, PayaDao_Impl, is written by hand in
 * the way Room writes one; every query returns a list, empty when nothing matches.
 */
public interface PayaDao {

    void insert(List<PayaRoom> payaRoomList);

    void deleteAll();

    List<PayaRoom> selectByDeposit(String depositNumber);
}
