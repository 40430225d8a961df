package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the card table (CardRoom). Its implementation, CardDao_Impl, is written by hand in
 * the way Room writes one; every query returns a list, empty when nothing matches.
 */
public interface CardDao {

    void insert(CardRoom cardRoom);

    void insert(List<CardRoom> cardRoomList);

    void delete(CardRoom cardRoom);

    void update(CardRoom cardRoom);

    void deleteAll();

    List<CardRoom> select();

    List<CardRoom> selectChosen();

    List<CardRoom> selectOrderByType();

    /**
     * The PAN is compared as stored, that is encrypted with AppUtils.encryptDbValue.
     */
    List<CardRoom> selectByPan(String pan);
}
