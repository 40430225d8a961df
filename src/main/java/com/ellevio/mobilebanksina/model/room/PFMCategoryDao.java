package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the pfmcategory table (PFMCategoryRoom). Its implementation, PFMCategoryDao_Impl,
 * is written by hand in the way Room writes one; every query returns a list, empty when nothing
 * matches.
 */
public interface PFMCategoryDao {

    void insert(List<PFMCategoryRoom> pFMCategoryRoomList);

    List<PFMCategoryRoom> select();

    /**
     * Categories of one PFMCategoryRoom.Type, given by name().
     */
    List<PFMCategoryRoom> selectByType(String type);
}
