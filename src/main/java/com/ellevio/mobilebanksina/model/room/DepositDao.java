package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the deposit table (DepositRoom). Its implementation, DepositDao_Impl, is written
 * by hand in the way Room writes one; every query returns a list, empty when nothing matches.
 */
public interface DepositDao {

    void insert(List<DepositRoom> depositRoomList);

    void delete(DepositRoom depositRoom);

    void update(DepositRoom depositRoom);

    void deleteAll();

    /**
     * Deposits the user has chosen to see in the app.
     */
    List<DepositRoom> selectChosen();

    /**
     * Chosen deposits outside the LONG_ACCOUNT group, the ones money can be taken from.
     */
    List<DepositRoom> selectChosenExceptLongs();

    /**
     * Chosen deposits of the ACTUAL group with the given status code (e.g. OPEN).
     */
    List<DepositRoom> selectChosenActualsByStatus(String status);

    /**
     * Chosen deposits of the LEGAL group with the given status code.
     */
    List<DepositRoom> selectChosenLegalsByStatus(String status);

    /**
     * Every deposit with the given status code, chosen or not.
     */
    List<DepositRoom> selectByStatus(String status);

    /**
     * The number is compared as stored, that is encrypted with AppUtils.encryptDbValue.
     */
    List<DepositRoom> selectByNumber(String number);

    /**
     * Deposits whose transactions are followed by PFM.
     */
    List<DepositRoom> selectPfmEnableds();
}
