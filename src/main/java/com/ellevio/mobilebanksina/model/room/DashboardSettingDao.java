package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the dashboardsetting table (DashboardSettingRoom). Its implementation,
 * DashboardSettingDao_Impl, is written by hand in the way Room writes one; every query returns a
 * list, empty when nothing matches.
 */
public interface DashboardSettingDao {

    void insert(DashboardSettingRoom dashboardSettingRoom);

    void insert(List<DashboardSettingRoom> dashboardSettingRoomList);

    void delete(DashboardSettingRoom dashboardSettingRoom);

    void delete(List<DashboardSettingRoom> dashboardSettingRoomList);

    void update(DashboardSettingRoom dashboardSettingRoom);

    /**
     * Removes the deposit, card and loan entries; the service entries stay.
     */
    void deleteAllExceptServices();

    /**
     * Every service entry, shown on the dashboard or not (selected tells).
     */
    List<DashboardSettingRoom> selectServices();

    /**
     * Deposit entries currently shown on the dashboard.
     */
    List<DashboardSettingRoom> selectChosenDeposits();

    List<DashboardSettingRoom> selectChosenCards();

    List<DashboardSettingRoom> selectChosenLoans();
}
