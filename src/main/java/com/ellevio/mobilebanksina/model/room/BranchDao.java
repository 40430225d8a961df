package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the branch table (BranchRoom). Its implementation, BranchDao_Impl, is written by
 * hand in the way Room writes one; every query returns a list, empty when nothing matches.
 */
public interface BranchDao {

    void insert(List<BranchRoom> branchRoomList);

    void deleteAll();

    /**
     * The id is given as text (a deposit keeps its opening branch as text); SQLite compares it as a
     * number.
     */
    List<BranchRoom> selectById(String id);

    List<BranchRoom> select();
}
