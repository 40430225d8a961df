package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the pushmessage table (PushMessageRoom). Its implementation, PushMessageDao_Impl,
 * is written by hand in the way Room writes one; every query returns a list, empty when nothing
 * matches.
 */
public interface PushMessageDao {

    void deleteAll();
}
