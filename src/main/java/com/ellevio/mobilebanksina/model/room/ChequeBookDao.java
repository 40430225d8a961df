package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the chequebook table (ChequeBookRoom). Its implementation, ChequeBookDao_Impl, is
 * written by hand in the way Room writes one; every query returns a list, empty when nothing
 * matches.
 */
public interface ChequeBookDao {

    void insert(List<ChequeBookRoom> chequeBookRoomList);

    void delete(ChequeBookRoom chequeBookRoom);

    void update(ChequeBookRoom chequeBookRoom);

    void deleteAll();

    List<ChequeBookRoom> select();

    List<ChequeBookRoom> selectChosen();

    List<ChequeBookRoom> selectByNumber(String number);
}
