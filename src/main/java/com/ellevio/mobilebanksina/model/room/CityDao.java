package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the city table (CityRoom). Its implementation, CityDao_Impl, is written by hand in
 * the way Room writes one; every query returns a list, empty when nothing matches.
 */
public interface CityDao {

    void insert(List<CityRoom> cityRoomList);

    void deleteAll();

    List<CityRoom> selectById(int id);
}
