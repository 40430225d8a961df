package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the comment table (CommentRoom). Its implementation, CommentDao_Impl, is written
 * by hand in the way Room writes one; every query returns a list, empty when nothing matches.
 */
public interface CommentDao {

    void insert(CommentRoom commentRoom);

    void update(CommentRoom commentRoom);

    void deleteAll();

    List<CommentRoom> select();
}
