/*
 * Reports an action on a CommentRoom, with an int giving its type.
 */
package com.ellevio.mobilebanksina.listener;

import com.ellevio.mobilebanksina.model.room.CommentRoom;

public interface CommentCallback {
    void onCommentAction(CommentRoom commentRoom, int type);
}
