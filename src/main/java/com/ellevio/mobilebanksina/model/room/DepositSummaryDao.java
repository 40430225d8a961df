package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the depositsummary table (DepositSummaryRoom). Its implementation,
 * DepositSummaryDao_Impl, is written by hand in the way Room writes one; every query returns a
 * list, empty when nothing matches.
 */
public interface DepositSummaryDao {

    void insert(List<DepositSummaryRoom> depositSummaryRoomList);

    void deleteAll();

    /**
     * The ten latest summaries of a deposit, newest first; the dashboard chart reverses them.
     */
    List<DepositSummaryRoom> selectByDepositForDashboard(String depositNumber);
}
