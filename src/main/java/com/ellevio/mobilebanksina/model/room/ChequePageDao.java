package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the chequepage table (ChequePageRoom). Its implementation, ChequePageDao_Impl, is
 * written by hand in the way Room writes one; every query returns a list, empty when nothing
 * matches.
 */
public interface ChequePageDao {

    void insert(List<ChequePageRoom> chequePageRoomList);

    void update(ChequePageRoom chequePageRoom);

    void deleteAll();

    /**
     * The pages of one cheque book: a page keeps its book's number in serial.
     */
    List<ChequePageRoom> selectByBookSerial(String bookSerial);

    List<ChequePageRoom> selectById(int id);
}
